/*
 * Builds the snake as a doubly linked list of segments, each showing a Slot in a shared parent
 * view. Head, Last, context, parent and snakeCount are static, so only one snake exists at a time,
 * and Increase appends each new segment after Last. Moving calls setXY on the head, which passes
 * each segment's old position and direction down the chain, so the body follows one step behind
 * the head.
 */
package com.example.eating;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Snake {
    public static Snake Head;
    public static Snake Last;
    public static Context context;
    public static ViewGroup parent;
    public static int snakeCount = 0;
    public Snake previous;
    public Snake next;
    public Slot slot;
    public float x = 0;
    public float y = 0;
    public Boolean isHead;


    public Dir getDir() {
        return slot.getDir();
    }

    public void setXY(float x, float y, Dir dir) {
        if (next != null) {
            // The next segment is moved first, taking this segment's position and direction before
            // they change; updating this slot first would make the next segment land on the new
            // spot.
            next.setXY(slot.getX(), slot.getY(), this.getDir());
        }
        slot.setXY(x, y);
        this.x = x;
        this.y = y;
        // Body segments rotate their image; the head instead swaps to the image for that direction
        // and records the direction without rotating.
        if (!isHead) {
            slot.setDir(dir);
        } else {
            if (dir == Dir.top) {
                setRes(R.drawable.dog_head_up);
            }
            if (dir == Dir.left) {
                setRes(R.drawable.dog_head_left);
            }
            if (dir == Dir.right) {
                setRes(R.drawable.dog_head_right);

            }
            if (dir == Dir.bottom) {
                setRes(R.drawable.dog_head_down);
            }
            slot.setVirDir(dir);
        }

    }


    public void bringToFront() {
        slot.bringToFront();
    }

    public void setRes(int resId) {
        slot.setRes(resId);
    }

    public boolean hasEatSelf(float headX, float headY) {

        // Compares exact float coordinates against this segment and, recursively, every segment
        // after it.
        if (headX == this.slot.getX() && headY == this.slot.getY()) {
            return true;
        } else if (this.next != null) {
            return this.next.hasEatSelf(headX, headY);
        }
        return false;
    }


    private Snake(Context context, ViewGroup parent) {
        Snake.context = context;
        Snake.parent = parent;
        this.isHead = false;
        this.slot = new Slot(context);
        if (Snake.Last != null) {
            // A new segment starts on the current tail's position.
            this.slot.setXY(Snake.Last.slot.getX(), Snake.Last.slot.getY());
        }
    }

    public static Snake Increase() {
        Snake snake = new Snake(Snake.context, Snake.parent);
        if (Snake.Head == null) {
            Snake.Head = snake;

            snake.isHead = true;
            // A fresh slot's angle is 0, so getDir returns top here and the head starts with the
            // up image.
            if (snake.getDir() == Dir.top) {
                snake.setRes(R.drawable.dog_head_up);
            }
            if (snake.getDir() == Dir.left) {
                snake.setRes(R.drawable.dog_head_left);
            }
            if (snake.getDir() == Dir.right) {
                snake.setRes(R.drawable.dog_head_right);

            }
            if (snake.getDir() == Dir.bottom) {
                snake.setRes(R.drawable.dog_head_down);
            }
        } else {
            snake.previous = Snake.Last;
            snake.previous.next = snake;

            Dir dir = snake.previous.getDir();

            // Places the segment one GameEngine.distance behind the previous one: if the previous
            // faces left, the new one goes right by that distance; if it faces top, the new one
            // goes down.
            float dirX = dir == Dir.left ? GameEngine.distance : (dir == Dir.right ? GameEngine.distance * (-1) : 0);
            float dirY = dir == Dir.top ? GameEngine.distance : (dir == Dir.bottom ? GameEngine.distance * (-1) : 0);
            snake.setXY(snake.previous.x + dirX, snake.previous.y + dirY, snake.previous.getDir());
        }

        Snake.Last = snake;
        if (snake != Snake.Head) {
            // The newest segment shows the tail image, and the segment it replaced as tail
            // switches to the body image unless that segment is the head.
            snake.setRes(R.drawable.dog_weiba);
        }
        if (Snake.Last != null && Snake.Last.previous != null && Snake.Last.previous != Snake.Head) {
            Snake.Last.previous.setRes(R.drawable.dog_body);
        }


        snake.slot.setParent(parent);
        Snake.snakeCount++;
        return snake;
    }

    /**
     * Only removes the views; Head, Last and snakeCount keep their values.
     */
    public static void Destroy(FrameLayout parent) {
        if (Snake.Head != null) {
            Snake.Head.destroy(parent);
        }
    }

    private void destroy(FrameLayout parent) {
        parent.removeView(this.slot);
        if (this.next != null) {
            this.next.destroy(parent);
        }
    }


    /**
     * The no-argument Increase relies on the static context and parent, so this overload must run
     * first.
     */
    public static Snake Increase(Context context, ViewGroup parent) {
        Snake.context = context;
        Snake.parent = parent;
        return Increase();
    }
}
