package com.lanmezo.o2jamu;

import android.app.Activity;

import com.lanmezo.billing.naver.NaverActivity;
import com.lanmezo.billing.plasma.PlasmaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start (not a test): launches the store activity named by -Dactivity (GooglePlay, Naver or Plasma;
 * GooglePlay by default) and plays the calls file named by -Dcalls, one line at a time. A line whose call
 * throws prints the exception, and the next line runs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        String store = System.getProperty("activity", "GooglePlay");
        Class<? extends Activity> activity = store.equals("Naver") ? NaverActivity.class
                : store.equals("Plasma") ? PlasmaActivity.class : GooglePlayActivity.class;
        Host host = Host.start(activity);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                System.out.println("> " + line);
                try {
                    host.run(line);
                } catch (RuntimeException e) { // the game gets the exception back and goes on
                    System.out.println(e);
                }
            }
        }
    }
}
