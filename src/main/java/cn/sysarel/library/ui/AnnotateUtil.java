/*
 * Fills @BindView fields of an object by reflection with views found under a root view, and can
 * optionally set the object as their click listener.
 */
package cn.sysarel.library.ui;

import android.view.View;

import java.lang.reflect.Field;

/**
 * 注解工具：按 @BindView 为字段找到控件
 */
public class AnnotateUtil {

    /**
     * 在 sourceView 中为 currentClass 里带 @BindView 的字段找到控件并赋值；click 为 true 时，
     * currentClass 须实现 View.OnClickListener，并被设为该控件的点击监听。
     */
    public static void initBindView(Object currentClass, View sourceView) {
        // Only fields declared on the object's own class are scanned, so @BindView fields in a
        // superclass stay unbound.
        for (Field field : currentClass.getClass().getDeclaredFields()) {
            BindView bindView = field.getAnnotation(BindView.class);
            if (bindView == null) {
                continue;
            }
            // If no view has the id, null is stored in the field, and with click set the
            // setOnClickListener call below throws.
            View view = sourceView.findViewById(bindView.id());
            try {
                field.setAccessible(true);
                field.set(currentClass, view);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            if (bindView.click()) {
                // The cast throws ClassCastException when the object does not implement
                // View.OnClickListener.
                view.setOnClickListener((View.OnClickListener) currentClass);
            }
        }
    }
}
