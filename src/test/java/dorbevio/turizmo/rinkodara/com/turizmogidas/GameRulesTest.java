/*
 * Robolectric tests of the quiz game's scoring and task-advance rules, each run against an
 * ApiServer that QrGamesTest.hostSetUp starts and tearDown stops. Each test starts a quiz through
 * QrGamesTest helpers and drives it with answer taps, dialog confirmations, location fixes or QR
 * scans. It then checks the visible texts, the number of dialogs shown or the quiz's
 * incorrect-answer count.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.zxing.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.QRscannerActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.QuizActivity;

import java.lang.ref.WeakReference;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
    /**
     * Kept between setUp and tearDown so that each test's server is stopped after it and does not
     * carry over into the next test.
     */
    private ApiServer api;

    @Before
    public void setUp() throws Exception {
        api = QrGamesTest.hostSetUp();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void wrongAnswersCountOncePerTask() throws Exception {
        // Worked case: on the first task, 0 and 2 are wrong and 1 is right; on the second, 1 is
        // wrong and 0 is right. Counting every wrong tap would give 3, but counting once per task
        // gives the 2 asserted below.
        QuizActivity quiz = QrGamesTest.startQuiz();
        QrGamesTest.answer(quiz, 0);
        QrGamesTest.answer(quiz, 2);
        QrGamesTest.answer(quiz, 1);
        QrGamesTest.ok();
        QrGamesTest.answer(quiz, 1);
        QrGamesTest.answer(quiz, 0);
        QrGamesTest.ok();
        QrGamesTest.goOn(quiz, 3);
        assertEquals(2, QrGamesTest.incorrectAnswers(quiz));
    }

    @Test
    public void aPastTaskQuestionIsNotKeptByTheQuiz() throws Exception {
        QuizActivity quiz = QrGamesTest.startQuiz();
        // A weak reference, so the test itself does not keep the first question's fragment
        // reachable.
        WeakReference<Fragment> first = new WeakReference<>(quiz.getSupportFragmentManager().findFragmentById(R.id.questionQuizFrame));
        QrGamesTest.answer(quiz, 1);
        QrGamesTest.ok();
        assertTrue(Host.texts(quiz).contains("Task 2 of 5"));
        // System.gc is only a request, so it is retried up to five times and stops as soon as the
        // reference clears.
        for (int i = 0; i < 5 && first.get() != null; i++) System.gc();
        // A cleared reference shows that nothing the quiz still holds refers to the first task's
        // question fragment.
        assertNull(first.get());
    }

    @Test
    public void aRecreatedQuizGoesOnWithItsTaskAndCount() throws Exception {
        Host.firstRun("en");
        // Built through a controller rather than QrGamesTest.startQuiz so that the test can call
        // recreate on the same activity.
        ActivityController<QuizActivity> controller = Robolectric.buildActivity(QuizActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class).putExtra(GameModel.GAME_ID, 1)).setup();
        // A wrong tap (0) and then the right one (1) leave one incorrect answer before recreation.
        QrGamesTest.answer(controller.get(), 0);
        QrGamesTest.answer(controller.get(), 1);
        QrGamesTest.ok();
        // Recreation destroys the activity and builds a new one, so the task number and the count
        // below must come through the saved state.
        controller.recreate();
        Host.idle(0);
        assertTrue(Host.texts(controller.get()).contains("Task 2 of 5"));
        QrGamesTest.goOn(controller.get(), 4);
        assertEquals(1, QrGamesTest.incorrectAnswers(controller.get()));
    }

    @Test
    public void navigationRightOncePerTaskInsideRadiusOnly() throws Exception {
        QuizActivity quiz = QrGamesTest.startQuiz();
        QrGamesTest.goOn(quiz, 2);
        // ShadowDialog keeps every dialog shown during the test, so later checks compare against
        // this baseline.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // At 31 the player is outside the radius: no dialog appears, and only the remaining
        // distance is shown.
        QrGamesTest.giveFix(quiz, QrGamesTest.fixNorthOfTower(31));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertTrue(Host.texts(quiz).toString().contains("Distance left: 3"));

        // The fixes at 29 and 5 are both inside the radius, yet only one dialog is expected, so
        // the task answers only once.
        QrGamesTest.giveFix(quiz, QrGamesTest.fixNorthOfTower(29));
        QrGamesTest.giveFix(quiz, QrGamesTest.fixNorthOfTower(5));
        assertEquals("one correct-answer dialog", dialogs + 1, ShadowDialog.getShownDialogs().size());
        QrGamesTest.ok();
        assertTrue(Host.texts(quiz).contains("Task 4 of 5"));
    }

    @Test
    public void aSkippedNavigationTaskNoLongerAnswers() throws Exception {
        QuizActivity quiz = QrGamesTest.startQuiz(2); // two navigation tasks in Trakai
        // Skipping goes through the options menu and a confirmation; without confirm the quiz
        // would stay on task 1.
        shadowOf(quiz).clickMenuItem(R.id.skipTask);
        QrGamesTest.confirm();
        assertTrue(Host.texts(quiz).contains("Task 2 of 2"));
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Reaching the skipped task's destination must not count as an answer for any task.
        QrGamesTest.giveFix(quiz, QrGamesTest.fixAt(54.64705, 24.9359)); // the skipped task's destination
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        QrGamesTest.giveFix(quiz, QrGamesTest.fixAt(54.6525, 24.93344));
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void qrValueIsComparedExactlyAndAWrongScanCountsOnce() throws Exception {
        QuizActivity quiz = QrGamesTest.startQuiz();
        // A one-element array lets QrGamesTest.openScanner hand back the Intent that the quiz used
        // to open the scanner.
        Intent[] asked = new Intent[1];
        QRscannerActivity scanner = QrGamesTest.openScanner(quiz, asked);
        assertEquals("GEDIMINAS-TOWER", asked[0].getStringExtra("correctAnswer"));
        // A change of case, a trailing space and a different QR value are all rejected, so the
        // comparison is exact.
        for (String wrong : new String[]{"gediminas-tower", "GEDIMINAS-TOWER ", QrGamesTest.QR + "p1"}) {
            scanner.handleResult(new Result(wrong, null, null, null));
            // On a wrong scan the scanner stays open. Its error dialog is dismissed so the next
            // scan can be tried.
            assertFalse(wrong, scanner.isFinishing());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        scanner.handleResult(new Result("GEDIMINAS-TOWER", null, null, null));
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        // Delivers the scanner's result Intent to the quiz, as if the scanner had returned to it.
        shadowOf(quiz).receiveResult(asked[0], Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        Host.idle(0);
        QrGamesTest.ok();
        // Three wrong scans on one task add only a single incorrect answer.
        assertEquals(1, QrGamesTest.incorrectAnswers(quiz));
    }
}
