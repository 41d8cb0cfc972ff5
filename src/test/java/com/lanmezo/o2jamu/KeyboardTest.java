package com.lanmezo.o2jamu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    private static Host started() {
        Host h = Host.start(GooglePlayActivity.class);
        h.run("tap btnAgree");
        return h;
    }

    private static String shown(Host h) {
        return ((TextView) h.view("O2KeyboardView")).getText().toString();
    }

    private static String keyboardSent() {
        StringBuilder b = new StringBuilder();
        for (String s : UnityPlayer.sent) {
            if (s.startsWith("PBN_Keyboard ")) {
                b.append(s).append(';');
            }
        }
        return b.toString();
    }

    @Test
    public void typedTextGoesBackToUnity() {
        Host h = started();
        h.run("Command PBNKeyboardCommand Show|abc");
        assertTrue(h.dialog() instanceof KeyboardDialog);
        assertEquals("abc", shown(h));
        assertEquals("-> true", h.run("Bool PBNKeyboardCommand IsOpen"));
        h.run("type O2KeyboardView hello");
        h.run("enter O2KeyboardView");
        assertEquals("PBN_Keyboard TriggerKeyboardText hello;", keyboardSent());
        assertEquals("-> false", h.run("Bool PBNKeyboardCommand IsOpen"));
        assertNull(h.dialog());
    }

    @Test
    public void enterKeySendsOnceAndCloseKeyboardSendsNothing() {
        Host h = started();
        h.run("Command PBNKeyboardCommand Show|a|b");
        assertEquals("a|b", shown(h));
        h.run("Command PBNKeyboardCommand SetText|typed");
        assertEquals("typed", shown(h));
        View field = h.view("O2KeyboardView");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        h.run("wait 0");
        assertEquals("PBN_Keyboard TriggerKeyboardText typed;", keyboardSent());
        assertNull(h.dialog());

        h.run("Command PBNKeyboardCommand Show|again");
        assertEquals("again", shown(h));
        h.run("Command PBNKeyboardCommand CloseKeyboard");
        assertNull(h.dialog());
        assertEquals("-> false", h.run("Bool PBNKeyboardCommand IsOpen"));
        assertEquals("PBN_Keyboard TriggerKeyboardText typed;", keyboardSent());
    }

    @Test
    public void lbsAgreementAskedOnFirstStartOnly() {
        Host h = Host.start(GooglePlayActivity.class);
        assertTrue(h.dialog() instanceof LBSAgreenmentDialog);
        h.run("tap btnAgree");
        assertNull(h.dialog());
        assertTrue(UnityPlayerManager.getInstance().isLBS());
        h = Host.start(GooglePlayActivity.class);
        assertNull(h.dialog());
        assertTrue(UnityPlayerManager.getInstance().isLBS());
    }

    @Test
    public void lbsCancelKeepsFalse() {
        Host h = Host.start(GooglePlayActivity.class);
        h.run("tap btnCancel");
        assertNull(h.dialog());
        assertFalse(UnityPlayerManager.getInstance().isLBS());
        h = Host.start(GooglePlayActivity.class);
        assertNull(h.dialog());
    }

    @Test
    public void termsViewAgreeDismisses() {
        Host h = started();
        new O2TermsView(h.activity()).show();
        assertTrue(h.dialog() instanceof O2TermsView);
        h.run("tap Agree");
        assertNull(h.dialog());
    }
}
