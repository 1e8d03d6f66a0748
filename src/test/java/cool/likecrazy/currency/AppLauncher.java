package cool.likecrazy.currency;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import cool.likecrazy.currency.Activity.MainActivity;

import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import yql.RatesServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: Robolectric as the host, the rates stand-in on this machine, the app
 * launched as Android launches it. Prints the main screen and draws it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class AppLauncher {

    /** Points the app's HTTP at the given port of this machine. */
    public static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Runs the main looper, as Android would, until done or the seconds are over. */
    public static void waitFor(int seconds, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + seconds * 1000L; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(1);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void launch() throws Exception {
        proxyTo(RatesServer.start(0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView rate = (TextView) main.findViewById(R.id.baseCurrency);
        waitFor(20, () -> rate.length() > 0);
        TextView title = (TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title);
        System.out.println(title.getText() + "\n" + ((TextView) main.findViewById(R.id.currencyMoneyImg)).getText()
                + "\n" + ((TextView) main.findViewById(R.id.baseMoneyImg)).getText() + "\n" + rate.getText());
        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
    }
}
