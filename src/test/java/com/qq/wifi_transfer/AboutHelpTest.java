/*
 * Robolectric test that goes from the launched screen through two title-bar clicks to About,
 * checks the version text there, then opens Help and checks the page its WebView was asked to
 * load.
 */
package com.qq.wifi_transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.qq.wifi_transfer.wt.AboutActivity;
import com.qq.wifi_transfer.wt.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J12 about/help: settings -> About shows the installed version -> Help shows the help page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AboutHelpTest {
    @Test
    public void aboutShowsVersionAndOpensHelp() throws Exception {
        Phone.storage();
        Phone.wifi("HomeWifi", "0a:11:22:33:44:55", "02:aa:bb:cc:dd:01", "127.0.0.1");
        // The first click on the title's right button leads to settings; after settle, the second
        // click on the same button id leads to About.
        Phone.laterLaunch().findViewById(R.id.title_right_button).performClick();
        Phone.settle().findViewById(R.id.title_right_button).performClick();
        Activity about = Phone.settle();
        assertEquals(AboutActivity.class, about.getClass());
        // The text from the About screenshot must contain 1.0.0(10).
        assertTrue(Phone.shot(about, "about").contains("1.0.0(10)"));

        about.findViewById(R.id.go_help_btn).performClick();
        Activity help = Phone.settle();
        assertEquals(HelpActivity.class, help.getClass());
        Phone.shot(help, "help");
        WebView web = help.findViewById(R.id.webView);
        // Checks only the last URL handed to the WebView, not what the page renders.
        assertEquals("file:///android_asset/help.html", shadowOf(web).getLastLoadedUrl());
        // AssetManager.open throws IOException for a missing asset, so this line fails the test if
        // help.html is not packaged.
        help.getAssets().open("help.html").close();
    }
}
