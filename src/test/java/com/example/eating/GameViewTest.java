/*
 * Drives GameView under Robolectric and checks the snake game through what it shows: the drawable
 * each ImageView came from, panel visibility and the count of Slot views, one per snake segment.
 * Rounds start with the start button. Most tests then take the engine off the main controller's
 * loop thread and call update themselves, so each step is exact; the rest wait for the loop thread
 * to move the head.
 */
package com.example.eating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest {
    private ActivityController<GameView> controller;
    private GameView game;

    @Before
    public void setUp() {
        // setup() takes the activity to resumed, so the start panel and engine exist before each
        // test.
        controller = Robolectric.buildActivity(GameView.class).setup();
        game = controller.get();
    }

    @After
    public void tearDown() {
        // GameView.finish() ends the process, so the activity is destroyed instead.
        if (!game.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private static void idle() {
        // Runs every task queued on the main looper; tests call it after a click or an engine
        // step, before reading views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int image(int id) {
        return image((ImageView) game.findViewById(id));
    }

    /**
     * Gives the resource id the view's current drawable was created from, so images are compared
     * as R.drawable ids.
     */
    private static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private void startRound() {
        game.findViewById(R.id.game_start).performClick();
        idle();
    }

    /** The food is the one plain ImageView that the engine adds to base_game_layout. */
    private ImageView food() {
        for (int i = 0; i < game.frameLayout.getChildCount(); i++) {
            View child = game.frameLayout.getChildAt(i);
            if (child instanceof ImageView && !(child instanceof Slot) && child.getId() == View.NO_ID) {
                return (ImageView) child;
            }
        }
        throw new AssertionError("no food");
    }

    private void moveFoodAside() {
        // Far off-screen, out of the head's reach, so steps run without eating.
        food().setX(-1000);
        food().setY(-1000);
    }

    private int slots() {
        int count = 0;
        for (int i = 0; i < game.frameLayout.getChildCount(); i++) {
            if (game.frameLayout.getChildAt(i) instanceof Slot) {
                count++;
            }
        }
        return count;
    }

    /** Takes the engine off the loop thread, so that the test moves the snake itself. */
    private void stepByHand() {
        BaseController.Main().remove(game.gameEngine);
    }

    private static void waitForAMove(Snake head) throws InterruptedException {
        float x = head.x, y = head.y;
        TestSupport.waitUntil(() -> head.x != x || head.y != y);
    }

    /**
     * Down, a midway move and up over 20 ms from (150, 200), which the game takes as a swipe of
     * (dx, dy).
     */
    private void fling(float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        float x = 150, y = 200;
        game.frameLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        game.frameLayout.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        game.frameLayout.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void startPanelShowsAndStartBeginsARound() {
        assertEquals(View.VISIBLE, game.findViewById(R.id.game_over).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.game_start).getVisibility());

        startRound();
        assertEquals(View.INVISIBLE, game.findViewById(R.id.game_over).getVisibility());
        assertEquals(R.drawable.bg_sence, image(R.id.game_scene_bg));
        assertEquals(1, slots());
        // Half of Robolectric's 320x470 screen, rounded down to hundreds.
        assertEquals(100, Snake.Head.x, 0);
        assertEquals(200, Snake.Head.y, 0);
        assertEquals(R.drawable.n0, image(R.id.gewei));

        // A second start resets the snake to one slot and shows the next background.
        startRound();
        assertEquals(R.drawable.bg_yellow, image(R.id.game_scene_bg));
        assertEquals(1, slots());
    }

    @Test
    public void headMovesItsWayOnTheFrameLoop() throws InterruptedException {
        startRound();
        moveFoodAside();
        Snake head = Snake.Head;
        float x = head.x, y = head.y;
        Dir dir = head.getDir();
        waitForAMove(head);
        // One move is 25 px along the heading and none across it: heading right from x = 100 gives
        // 125.
        float dx = dir == Dir.right ? 25 : dir == Dir.left ? -25 : 0;
        float dy = dir == Dir.bottom ? 25 : dir == Dir.top ? -25 : 0;
        assertEquals(x + dx, head.x, 0);
        assertEquals(y + dy, head.y, 0);
        // Head drawables are named by direction, with top and bottom spelled up and down.
        String name = dir == Dir.top ? "up" : dir == Dir.bottom ? "down" : dir.name();
        assertEquals(game.getResources().getIdentifier("dog_head_" + name, "drawable", game.getPackageName()),
                image(head.slot));
    }

    @Test
    public void flingAcrossTheAxisTurnsOnTheNextMoveAndAlongItIsIgnored() {
        startRound();
        stepByHand();
        moveFoodAside();
        Snake head = Snake.Head;
        // The test works for any start direction by swiping across the head's axis: for a vertical
        // heading (120, -40) turns it right, otherwise (-40, 120) turns it to bottom.
        boolean vertical = head.getDir() == Dir.top || head.getDir() == Dir.bottom;
        // The larger axis wins.
        fling(vertical ? 120 : -40, vertical ? -40 : 120);
        Dir turned = vertical ? Dir.right : Dir.bottom;
        assertEquals(turned, head.getDir());
        // A swipe straight back along the new axis would reverse the snake and is ignored.
        fling(vertical ? -120 : 0, vertical ? 0 : -120);
        assertEquals(turned, head.getDir());

        float x = head.x, y = head.y;
        // getDir changed at once; the position changes only on this step, by 25 px the new way.
        game.gameEngine.update();
        assertEquals(vertical ? x + 25 : x, head.x, 0);
        assertEquals(vertical ? y : y + 25, head.y, 0);
    }

    @Test
    public void eatingScoresGrowsTheSnakeAndSpeedsUpEveryFivePoints() {
        startRound();
        stepByHand();
        Snake head = Snake.Head;
        // Downwards the head has room for five moves before the bottom wall.
        head.slot.setVirDir(Dir.bottom);
        ImageView food = food();
        // Each pass sets the food on the head's spot before the step, so that step eats it.
        for (int score = 1; score <= 5; score++) {
            float x = head.x, y = head.y;
            food.setX(x);
            food.setY(y);
            game.gameEngine.update();
            idle();
            assertEquals(game.getResources().getIdentifier("n" + score, "drawable", game.getPackageName()),
                    image(R.id.gewei));
            assertFalse(food.getX() == x && food.getY() == y);
            // One slot per point after the head; the last shows the tail image and, from the
            // second point on, the one before it the body image.
            assertEquals(score + 1, slots());
            assertEquals(R.drawable.dog_weiba, image(Snake.Last.slot));
            if (score > 1) {
                assertEquals(R.drawable.dog_body, image(Snake.Last.previous.slot));
            }
            // The main controller's scale is the speed: 1 for scores 1 to 4, 2 from 5.
            assertEquals(score < 5 ? 1 : 2, BaseController.Main().getScale(), 0);
        }
    }

    @Test
    public void wallEndsTheRoundAndShowsTheBestScore() {
        // historyScore is static and outlives a test, so it is cleared to make this round's single
        // point the best score.
        GameEngine.historyScore = 0;
        startRound();
        stepByHand();
        Snake head = Snake.Head;
        food().setX(head.x);
        food().setY(head.y);
        game.gameEngine.update();
        idle();
        moveFoodAside();
        View panel = game.findViewById(R.id.game_over);
        // Step until the round ends at a wall, ten steps at most.
        for (int step = 0; step < 10 && panel.getVisibility() != View.VISIBLE; step++) {
            game.gameEngine.update();
            idle();
        }
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.txt_game_over).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.lishigaofen).getVisibility());
        // Best score 1 shown as digits: n1 for the ones, n0 for the tens.
        assertEquals(R.drawable.n1, image(R.id.h_gewei));
        assertEquals(R.drawable.n0, image(R.id.h_shiwei));

        // Once the round is over, an update leaves the head in place.
        float x = head.x, y = head.y;
        game.gameEngine.update();
        assertTrue(head.x == x && head.y == y);

        startRound();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertNotEquals(head, Snake.Head);
    }

    @Test
    public void leavingTheGameStopsTheFrameLoop() throws InterruptedException {
        startRound();
        moveFoodAside();
        Snake head = Snake.Head;
        waitForAMove(head);

        // After destroy, about 0.7 s of idling and sleeping must show no move, so leaving has
        // stopped the engine's loop.
        controller.pause().stop().destroy();
        float x = head.x, y = head.y;
        for (int i = 0; i < 70; i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(head.x == x && head.y == y);
    }
}
