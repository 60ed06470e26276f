package cn.sysarel.library.ui;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 控件绑定注解，由 AnnotateUtil 在运行时读取
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BindView {

    /** 控件的 id */
    int id();

    /** 是否把所在对象设为该控件的点击监听 */
    boolean click() default false;
}
