/*
 * Tests the two read-aloud screens, which split the "txt" extra into sentences at 。 and speak them
 * one at a time through TextToSpeech, replaced here by the SpeakingTts shadow. Before each test
 * the shadow's static speaking and ready flags are reset, and SpeakingTts.done() tells the screen
 * the current utterance finished. Each screen is opened through an ActivityController kept in a
 * field, so close can pause, stop and destroy it afterwards and end its polling threads. spoken()
 * lists what the latest engine was asked to say, and marked() finds the one highlighted sentence
 * row.
 */
package com.fentato.xncity.news;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentato.xncity.AppTestBase;
import com.fentato.xncity.R;
import com.fentato.xncity.activity.SpeechNewsActivity;
import com.fentato.xncity.activity.VoicePlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** SpeechNewsActivity (the article's read button) and VoicePlayActivity, started with "txt". */
@Config(shadows = SpeakingTts.class)
public class ReadAloudTest extends AppTestBase {
    /**
     * The latest screen's controller; null means there is nothing left to close.
     */
    private ActivityController<?> controller;

    @Before
    public void idleEngine() {
        // Static flags outlive a test within the JVM, so each test starts with an idle, ready
        // engine.
        SpeakingTts.speaking = false;
        SpeakingTts.ready = true;
    }

    @After
    public void close() {
        // ends the screens' polling threads
        if (controller != null) controller.pause().stop().destroy();
    }

    private <T extends android.app.Activity> T open(Class<T> type, String txt) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra("txt", txt);
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        // Only the latest screen is kept, so a test opening a second screen closes the first
        // before.
        controller = c;
        return c.setup().get();
    }

    private static List<String> spoken() {
        // Reads the engine created most recently, which is the open screen's, since one screen is
        // open at a time.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    /** The sentence the list marks (its markers shown). */
    private static String marked(ListView list) {
        String found = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.view_top).getVisibility() == View.VISIBLE) {
                // Fails if two rows are marked; the result is null if none is.
                assertNull("one sentence marked", found);
                found = ((TextView) row.findViewById(R.id.item_text)).getText().toString();
            }
        }
        return found;
    }

    @Test
    public void speaksSentenceBySentenceFromTheTappedOneToTheEnd() {
        SpeechNewsActivity a = open(SpeechNewsActivity.class, "第一句。第二句。第三句。第四句。");
        ListView list = a.findViewById(R.id.speeth_listView);
        assertEquals(4, list.getAdapter().getCount());
        // The first sentence is spoken on its own once the engine is ready, with no tap.
        assertTrue(waitFor(() -> spoken().size() == 1));
        assertEquals("第一句", spoken().get(0));
        assertEquals("第一句", marked(list));

        // Tapping row 2 speaks the third sentence at once, before any done().
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals("第三句", spoken().get(1));
        assertEquals("第三句", marked(list));

        SpeakingTts.done();
        assertTrue(waitFor(() -> spoken().size() == 3));
        assertEquals("第四句", spoken().get(2));
        assertEquals("第四句", marked(list));

        SpeakingTts.done();
        // After the last sentence a toast says there is no more, and the wait below checks nothing
        // further is spoken.
        assertTrue(waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast())));
        settle(1200);
        assertEquals(3, spoken().size());
    }

    @Test
    public void voicePlayerPlaysPausesStepsAndStops() {
        VoicePlayActivity a = open(VoicePlayActivity.class, "第一段。第二段。");
        TextView txt = a.findViewById(R.id.voice_txt);
        assertTrue("plays the first piece", waitFor(() -> spoken().size() == 1));
        assertEquals(Arrays.asList("第一段"), spoken());
        assertEquals("第一段", txt.getText().toString());

        // plays on by itself: the pause after a sentence, then the next one
        SpeakingTts.done();
        assertTrue(waitFor(() -> spoken().size() == 2));
        SpeakingTts.done();
        assertTrue(waitFor(() -> spoken().size() == 3));
        // The empty string is that pause as given to the engine, so every piece after the first
        // takes two done() calls.
        assertEquals(Arrays.asList("第一段", "", "第二段"), spoken());
        assertEquals("第二段", txt.getText().toString());

        View play = a.findViewById(R.id.begin_pause), next = a.findViewById(R.id.next),
                previous = a.findViewById(R.id.previous), stop = a.findViewById(R.id.stop);
        // The button toggles: this press pauses, the next one speaks the current piece again from
        // its start.
        play.performClick();
        assertFalse("paused", SpeakingTts.speaking);
        settle(1200);
        assertEquals("does not go on while paused", 3, spoken().size());
        play.performClick();
        assertEquals("第二段", spoken().get(3));

        next.performClick();
        // At the last piece next only toasts and speaks nothing.
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        previous.performClick();
        assertEquals("第一段", txt.getText().toString());
        assertEquals("第一段", spoken().get(4));
        previous.performClick();
        assertEquals("已经是第一段了", ShadowToast.getTextOfLatestToast());

        next.performClick();
        next.performClick();
        assertEquals("第二段", txt.getText().toString());
        // Stop silences the engine and goes back to the first piece, so previous then has nowhere
        // to go.
        stop.performClick();
        assertFalse(SpeakingTts.speaking);
        assertEquals("第一段", txt.getText().toString());
        int toasts = ShadowToast.shownToastCount();
        previous.performClick();
        // The toast count rising by exactly one shows a new toast was fired, not just an older one
        // still being the latest.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("已经是第一段了", ShadowToast.getTextOfLatestToast());

        close();
        // Set to null so the @After close does not run the controller a second time.
        controller = null;
        // Threads of the screen's inner classes have names starting with the class name and $; the
        // test waits until none is alive.
        assertTrue("its polling thread ends", waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith(VoicePlayActivity.class.getName() + "$"))));
    }

    /** An engine not ready within the first second: both screens start at the first piece once it is. */
    @Test
    public void slowEngineStartsAtTheFirstPiece() {
        for (Class<? extends android.app.Activity> screen : Arrays.asList(SpeechNewsActivity.class, VoicePlayActivity.class)) {
            // Closes the previous screen first, since open keeps only the latest controller.
            close();
            SpeakingTts.ready = false;
            open(screen, "第一句。第二句。第三句。");
            // Lets the screen's first second of waiting pass while the engine is still not ready.
            settle(2500);
            SpeakingTts.ready = true;
            // Calls the engine's listener by hand, as an engine reporting ready late would; the
            // screen must then start at the first piece.
            shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            assertTrue(screen.getSimpleName(), waitFor(() -> spoken().size() == 1));
            assertEquals("第一句", spoken().get(0));
        }
    }
}
