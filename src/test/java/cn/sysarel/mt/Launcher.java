/*
 * Robolectric entry point that boots the app through Screens.launch, prints the class of the
 * activity on screen and every visible text, then renders the window into a PNG. The path comes
 * from the launcher.png system property, defaulting to target/screen.png.
 */
package cn.sysarel.mt;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 启动应用（README 的启动命令）：像手机一样从启动页进入病历首页，打印当前界面与其可见文字，
 * 并把屏幕存为 target/screen.png。不在普通测试中运行。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        Activity shown = Screens.launch();
        System.out.println("界面: " + shown.getClass().getName());
        for (String text : Screens.texts(shown)) {
            System.out.println("  " + text);
        }
        View root = shown.getWindow().getDecorView();
        // The configured 360x640 dp screen at xhdpi's 2x density makes the decor view 720x1280
        // pixels; NATIVE graphics mode is what makes draw fill real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("launcher.png", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("截图: " + png.getAbsolutePath());
    }
}
