/*
 * Runs one snake game on top of GameView. The constructor wires swipe input and the start button.
 * gameInit builds the snake and food and registers update as a repeating frameLoop on the shared
 * BaseController. update moves the head one step per call, ends the game at the screen edge and
 * grows the snake on food. update runs on the timer thread, so the view changes it triggers are
 * posted to the main looper. Score feeds back into the timer scale, so play speeds up every five
 * points, and GameReInit tears a game down and restarts.
 */
package com.example.eating;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class GameEngine implements View.OnTouchListener, GestureDetector.OnGestureListener {
    private ImageView textGameOver;
    private LinearLayout gameOver;
    public float screenHeight;
    public float screenWidth;
    private LinearLayout lishigaofen;
    private LinearLayout score_menu;
    /**
     * Best score of the process, static so it survives GameReInit; updated only in GameOver.
     */
    public static int historyScore = 0;
    /**
     * distance is the pixels moved per step; updateFrame is the frame count passed to frameLoop
     * for each move.
     */
    public static int distance = 25, updateFrame = 8;
    private final GameView gameView;
    private Snake snake;
    private ImageView food;
    /**
     * 游戏参数
     */
    private int bg_index = 0;
    private int curScore = 0;
    private ImageView ge;
    private ImageView shi;
    private ImageView bai;
    private ImageView qian;
    private ImageView wan;
    private ImageView hge;
    private ImageView hshi;
    private ImageView hbai;
    private ImageView hqian;
    private ImageView hwan;
    private GestureDetector gestureDetector;
    public GameEngine(GameView view) {
        gameView = view;
        gestureDetector = new GestureDetector(view,this);
        gameView.frameLayout.setOnTouchListener(this);
        // onTouch returns the detector's result, which is false for the down event because onDown
        // returns false. Being long-clickable lets the layout claim the gesture itself, so later
        // move and up events still reach this listener and a fling can be detected.
        gameView.frameLayout.setLongClickable(true);

        textGameOver = view.findViewById(R.id.txt_game_over);
        gameOver = view.findViewById(R.id.game_over);
        lishigaofen = view.findViewById(R.id.lishigaofen);
        score_menu = view.findViewById(R.id.score_menu);
        Button play_btn = view.findViewById(R.id.game_start);
        play_btn.setBackgroundResource(R.drawable.start);
        play_btn.setOnClickListener(v->GameReInit());
        // 30 ticks per second, so about 33 ms between timer ticks.
        BaseController.Main().setFrame(30);
        // The panel with the start button shows first; no game runs until it is pressed.
        gameOver.setVisibility(View.VISIBLE);
    }
    /**
     * 是否允许帧更新
     */
    private boolean canUpdate = true;
    public void GameOver() {
        // Cleared first so ticks still arriving on the timer thread stop moving the snake.
        canUpdate = false;
        if (curScore >  historyScore)
            historyScore = curScore;
        // Called from update on the timer thread, so view changes go to the main looper.
        new Handler(Looper.getMainLooper()).post(()->{gameOver.setVisibility(View.VISIBLE);
            textGameOver.setVisibility(View.VISIBLE);
            lishigaofen.setVisibility(View.VISIBLE);
            setHightScore(historyScore);});
    }
    public void gameInit() {
        //设置背景
        bg_index++;
        ImageView bg = gameView.findViewById(R.id.game_scene_bg);
        // Odd-numbered games get one background and even-numbered games the other, alternating on
        // each restart.
        if (bg_index % 2 == 1) {
            bg.setImageResource(R.drawable.bg_sence);
        } else {
            bg.setImageResource(R.drawable.bg_yellow);
        }
        snake = Snake.Increase(gameView, gameView.frameLayout);
        Dir randomDir ;
        // Any value outside 0..3 falls to the default and faces right.
        switch (Utils.RandomInt(0, 4)) {
            case 0: randomDir = Dir.top; break;
            case 1: randomDir = Dir.right; break;
            case 2: randomDir = Dir.bottom; break;
            case 3: randomDir = Dir.left; break;
            default: randomDir = Dir.right; break;
        }
        DisplayMetrics metrics = gameView.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Start near the screen centre, rounded down to a multiple of 100 px: a width of 1080
        // gives 1080/100/2 = 5.4, truncated to 5, so x = 500.
        snake.setXY((int) (screenWidth / 100.0f / 2) * 100, (int) (screenHeight / 100.0f / 2) * 100, randomDir);

        food = new ImageView(gameView);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(50,50);
        food.setLayoutParams(layoutParams);
        food.setImageResource(R.drawable.dog_body);
        gameView.frameLayout.addView(food);
        // Set to -1 so refreshFood's increment shows 0 and sets scale 1.
        curScore = -1;
        refreshFood();

        BaseController.Main().setScale(1);
        // Registered with this as caller so finish and GameReInit can drop it through
        // remove(this); both run overloads call update.
        BaseController.Main().frameLoop(updateFrame, this, new Action() {
            @Override
            public void run() {
                update();
            }
            @Override
            public void run(Object args) {
                update();
            }
        });
        gameOver.setVisibility(View.INVISIBLE);
        canUpdate = true;
    }
    private void refreshFood() {
        curScore++;
        // Integer division: scores 0-4 give scale 1, 5-9 give 2 and 10-14 give 3, so the timer
        // runs one more pass per tick every five points.
        BaseController.Main().setScale(curScore / 5 + 1);
        new Handler(Looper.getMainLooper()).post(() -> setCurScore(curScore));

        // Without a food view only the score and speed change.
        if (food == null)
            return;

        // Food lands at least 50 px from the left and top edges and short of the right and bottom
        // edges by about 100 px.
        int x = Utils.RandomInt(50, (int) screenWidth - 100);
        int y = Utils.RandomInt(50, (int) screenHeight - 100);
        food.setX(x);
        food.setY(y);
        // Keeps the snake drawn above the food view.
        snake.bringToFront();
    }
    private void setCurScore(int score) {
        // The five digit views are looked up once and cached; each shows one decimal digit.
        if (this.ge == null || this.shi == null || this.bai == null || this.qian == null || this.wan == null) {
            this.ge = gameView.findViewById(R.id.gewei);
            this.shi = gameView.findViewById(R.id.shiwei);
            this.bai = gameView.findViewById(R.id.baiwei);
            this.qian = gameView.findViewById(R.id.qianwei);
            this.wan = gameView.findViewById(R.id.wanwei);
        }

        // 1234 gives 0, 1, 2, 3, 4 from ten-thousands to ones; only the lowest five digits show,
        // so 123456 appears as 23456.
        this.wan.setImageResource(this.getNumberResId(score / 10000 % 10));
        this.qian.setImageResource(this.getNumberResId(score / 1000 % 10));
        this.bai.setImageResource(this.getNumberResId(score / 100 % 10));
        this.shi.setImageResource(this.getNumberResId(score / 10 % 10));
        this.ge.setImageResource(this.getNumberResId(score % 10));
    }
    private void setHightScore(int score) {
        if (this.hge == null || this.hshi == null || this.hbai == null || this.hqian == null || this.hwan == null) {
            this.hge = gameView.findViewById(R.id.h_gewei);
            this.hshi = gameView.findViewById(R.id.h_shiwei);
            this.hbai = gameView.findViewById(R.id.h_baiwei);
            this.hqian = gameView.findViewById(R.id.h_qianwei);
            this.hwan = gameView.findViewById(R.id.h_wanwei);
        }

        this.hwan.setImageResource(this.getNumberResId(score / 10000 % 10));
        this.hqian.setImageResource(this.getNumberResId(score / 1000 % 10));
        this.hbai.setImageResource(this.getNumberResId(score / 100 % 10));
        this.hshi.setImageResource(this.getNumberResId(score / 10 % 10));
        this.hge.setImageResource(this.getNumberResId(score % 10));
    }

    public void finish() {
        // Removes every timer entry registered with this engine as caller.
        BaseController.Main().remove(this);
    }

    public void update() {
        if (!canUpdate)
            return;
        float x, y;
        // The next head position is one distance step along the slot's current direction.
        x = snake.slot.getX();
        y = snake.slot.getY();
        switch (snake.slot.getDir()) {
            case top:snake.setXY(x, y - distance, Dir.top);break;
            case right:snake.setXY(x + distance, y, Dir.right);break;
            case left:snake.setXY(x - distance, y, Dir.left);break;
            case bottom:snake.setXY(x, y + distance, Dir.bottom);break;
        }
        // Game over once the head passes the margins of 20 px left, 50 px top, 100 px right and 70
        // px bottom; the food check below still runs on this step.
        if (snake.x <= 20 || snake.x >= screenWidth - 100 || snake.y <= 50 || snake.y >= screenHeight - 70) {
            GameOver();
        }
        // Eating means the head and food top-left corners are within 50 px on both axes; score,
        // speed and growth are applied on the main thread.
        if (Math.abs(snake.x - food.getX()) < 50 && Math.abs(snake.y - food.getY()) < 50) {
            new Handler(Looper.getMainLooper()).post(()->{
                refreshFood();
                Snake.Increase();
            });
        }
    }

    public void GameReInit() {
        // Drops the old frameLoop first so it stops calling update before gameInit registers a new
        // one.
        BaseController.Main().remove(this);
        new Handler(Looper.getMainLooper()).post(()->{
            // Clears the snake views and Snake's static references before gameInit builds a new
            // snake.
            Snake.Destroy(gameView.frameLayout);
            Snake.Last = null;
            Snake.Head = null;
            Snake.parent = null;
            Snake.context = null;
            gameView.frameLayout.removeView(food);
            food = null;
            gameInit();
        });
    }
    /**
     * Turns along the current axis are ignored, so neither reversing nor repeating the current
     * direction changes anything.
     */
    public void onEvent(Dir dir) {
        switch (dir) {
            case top:
                if (snake.getDir() == Dir.bottom || snake.getDir() == Dir.top)
                    return;
                break;
            case right:
                if (snake.getDir() == Dir.left || snake.getDir() == Dir.right)
                    return;
                break;
            case left:
                if (snake.getDir() == Dir.right || snake.getDir() == Dir.left)
                    return;
                break;
            case bottom:
                if (snake.getDir() == Dir.top || snake.getDir() == Dir.bottom)
                    return;
                break;
        }
        // The turn is handed to slot.setVirDir; update moves by slot.getDir() on later steps.
        snake.slot.setVirDir(dir);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        float dX = e1.getX();
        float dY = e1.getY();
        float uX = e2.getX();
        float uY = e2.getY();
        float middleX = uX - dX;
        float middleY = uY - dY;
        Dir dir;
        // The dominant drag axis decides: from (100,100) to (160,130), dx 60 beats dy 30, so
        // right. Equal magnitudes fall to the vertical branch.
        if (Math.abs(middleX) > Math.abs(middleY)) {
            if (middleX > 0) {
                dir = Dir.right;
            } else {
                dir = Dir.left;
            }
        } else {
            if (middleY > 0) {
                dir = Dir.bottom;
            } else {
                dir = Dir.top;
            }
        }
        onEvent(dir);
        // Returns false, leaving the event unconsumed.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Any value outside 1-9, including 0 and negatives, maps to the zero image.
     */
    private int getNumberResId(int number) {
        switch (number) {
            case 1:return R.drawable.n1;
            case 2:return R.drawable.n2;
            case 3:return R.drawable.n3;
            case 4:return R.drawable.n4;
            case 5:return R.drawable.n5;
            case 6:return R.drawable.n6;
            case 7:return R.drawable.n7;
            case 8:return R.drawable.n8;
            case 9:return R.drawable.n9;
            default:return R.drawable.n0;
        }
    }
}
