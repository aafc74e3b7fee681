package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lx.restoria.LxCocos2dxGLSurfaceView;
import com.lx.restoria.LxDRestaurant;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/**
 * The start of the program (README): Robolectric hosts the app as Android would. The stand-in
 * servers start, the manifest's providers run, the launcher activity LxDRestaurant is launched
 * through onCreate / onCreateView / onStart / onResume, then the engine sends the JNI messages of
 * the setting lx.engineMessages (comma-separated codes, none by default) as the native game would.
 * The app's log and the engine calls are printed; the window is drawn to target/app-window.png.
 */
@RunWith(AppHostRunner.class)
public class RunApp {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        ActivityController<LxDRestaurant> controller = AppHost.launch();

        for (String code : System.getProperty("lx.engineMessages", "").split(",")) {
            if (!code.trim().isEmpty()) {
                LxCocos2dxGLSurfaceView.sendJNIMessage(Integer.parseInt(code.trim()));
            }
            AppHost.settle();
        }
        AppHost.settle();
        ShadowLog.stream = null;

        System.out.println("== engine calls");
        for (String call : AppHost.engineCalls()) {
            System.out.println(call);
        }
        System.out.println("== remote log received by the stand-in server");
        for (String line : StandInServer.start().logs) {
            System.out.println(line);
        }

        View window = controller.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/app-window.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== window drawn to " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

}
