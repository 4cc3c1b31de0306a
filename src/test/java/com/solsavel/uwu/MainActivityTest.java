/*
 * Checks the main screen's conversion, clear, copy, text-to-speech and billing behaviour under
 * Robolectric. Billing answers are posted to the main looper, so each test decides when they
 * arrive by calling idle(). The static sets BillingClient.paid and acknowledged stand for the
 * user's purchases and are reset before every test.
 */
package com.solsavel.uwu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private ActivityController<MainActivity> controller;

    /**
     * The sets are static, so without clearing them a purchase made in one test would carry over
     * into the next.
     */
    @Before
    public void unpaid() {
        BillingClient.paid.clear();
        BillingClient.acknowledged.clear();
    }

    /** Opens the screen as the launcher does; billing answers once the main looper runs. */
    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView view(int id) {
        return activity.findViewById(id);
    }

    private void type(String text) {
        ((EditText) view(R.id.edtNormal)).setText(text);
    }

    private void tapSpeak() {
        view(R.id.btnSpeak).performClick();
        idle();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private String string(int id) {
        return activity.getString(id);
    }

    private ShadowTextToSpeech speech() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void convertsAsYouType() {
        open();
        type("And Hello friends, I'll pull the blanket and you!");
        assertEquals("and hewlo fwiends, i wiwl puwl the bwanket n' u!!!", view(R.id.tviewUwU).getText().toString());
        // The counter shows the timesUwU text followed by the count; setting the text once gives
        // one conversion.
        assertEquals(string(R.string.timesUwU) + 1, view(R.id.uwuCounter).getText().toString());
    }

    @Test
    public void clearEmptiesInputAndOutputAndCounts() {
        open();
        type("hello");
        view(R.id.btnUwU).performClick();
        assertEquals("", view(R.id.edtNormal).getText().toString());
        assertEquals("", view(R.id.tviewUwU).getText().toString());
        // The test expects the clear to count as a second conversion, on top of the one made by
        // typing.
        assertEquals(string(R.string.timesUwU) + 2, view(R.id.uwuCounter).getText().toString());
    }

    @Test
    public void copiesTheOutputOnlyWhenThereIsOne() {
        open();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // With no output yet, tapping the output view or the copy button must leave the clipboard
        // empty and show no toast.
        view(R.id.tviewUwU).performClick();
        view(R.id.copyTxt).performClick();
        assertFalse(clipboard.hasPrimaryClip());
        assertNull(toast());

        // Both the output view and the copy button copy the output. The id is appended so each
        // pass copies a different text.
        for (int id : new int[] {R.id.tviewUwU, R.id.copyTxt}) {
            type("hello " + id);
            view(id).performClick();
            assertEquals("hewlo " + id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals(string(R.string.uwu1), clipboard.getPrimaryClip().getDescription().getLabel().toString());
            assertEquals(string(R.string.uwu), toast());
            // Clears the toast so the next pass can't pass on the previous toast.
            ShadowToast.reset();
        }
    }

    @Test
    public void ownedPurchaseIsRestoredAndAcknowledgedAtStart() {
        // The purchase exists before the screen opens, so the startup query finds it and
        // acknowledges it once idle() delivers the setup answer.
        BillingClient.paid.add("txt2speech");
        open();
        idle();
        assertEquals(Collections.singleton("token-txt2speech"), BillingClient.acknowledged);
        // Pro: Speak takes the speech path, which waits for the engine.
        tapSpeak();
        // The engine's init listener was never called, so Speak only asks the user to wait and
        // nothing is spoken.
        assertEquals(string(R.string.plsWait), toast());
        assertNull(speech().getLastSpokenText());
    }

    @Test
    public void speakWarnsUntilTheProductLoadsThenStartsAnUnpaidPurchase() {
        // Only create() has run and the looper is not idled, so product details have not arrived
        // and Speak warns instead of buying.
        activity = Robolectric.buildActivity(MainActivity.class).create().get();
        view(R.id.btnSpeak).performClick();
        assertEquals(string(R.string.woopsUwu), toast());

        idle();
        speech().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The product is unpaid, so the purchase flow reports BILLING_UNAVAILABLE, and the idle()
        // inside tapSpeak delivers it as a purchaseError toast.
        tapSpeak();
        assertEquals(string(R.string.purchaseError), toast());
        assertNull(speech().getLastSpokenText());
        assertEquals(Collections.emptySet(), BillingClient.acknowledged);
    }

    @Test
    public void purchaseResultsAcknowledgeOrLogOrWarn() {
        open();
        idle();
        speech().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // A cancel is silent, but a disconnect warns the user.
        activity.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.USER_CANCELED, ""), null);
        assertNull(toast());
        activity.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, ""), null);
        assertEquals(string(R.string.purchaseError), toast());

        // Here the product is paid only after startup. The first Speak starts a purchase that
        // succeeds and is acknowledged without speaking, and the second Speak speaks the output.
        BillingClient.paid.add("txt2speech");
        type("hello");
        tapSpeak();
        assertEquals(Collections.singleton("token-txt2speech"), BillingClient.acknowledged);
        assertNull(speech().getLastSpokenText());
        tapSpeak();
        assertEquals("hewlo", speech().getLastSpokenText());
    }

    @Test
    public void proUserHearsTheOutputOnceTheEngineIsReady() {
        BillingClient.paid.add("txt2speech");
        open();
        idle();
        type("hello friends");
        speech().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        tapSpeak();
        assertEquals("hewlo fwiends", speech().getLastSpokenText());
        // Destroying the activity must shut the speech engine down.
        controller.destroy();
        assertTrue(speech().isShutdown());
    }
}
