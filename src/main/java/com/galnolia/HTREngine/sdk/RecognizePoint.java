/*
 * A single timestamped pen sample holding coordinates, a time t and an action code. down, move and
 * up overwrite the sample in place and return the same object, so calls can be chained.
 */
package com.galnolia.HTREngine.sdk;

import java.io.Serializable;

@SuppressWarnings("unused")
public class RecognizePoint implements Serializable
{

    /**
     * The action codes are instance fields, so every point carries its own copy; 0 is down, 1 is
     * move, 2 is up, and the action field starts at 2.
     */
    public int ACTION_DOWN = 0;
    public int ACTION_MOVE = 1;
    public int ACTION_UP = 2;

    public float x = 0;
    public float y = 0;
    public long t = 0;
    public int action = 2;

    public long id;

    public void offset(float deltaX, float deltaY)
    {
        x += deltaX;
        y += deltaY;
    }

    public RecognizePoint(float x, float y, long t, int action)
    {
        this.x = x;
        this.y = y;
        this.t = t;

        if (action == 0)
        {
            this.action = ACTION_DOWN;
        }
        else if (action == 1)
        {
            this.action = ACTION_UP;
        }
        else
        {
            this.action = ACTION_MOVE;
        }
    }

    public RecognizePoint down(float x, float y, long t)
    {
        this.x = x;
        this.y = y;
        this.t = t;
        this.action = ACTION_DOWN;
        return this;
    }

    public RecognizePoint move(float x, float y, long t)
    {
        this.x = x;
        this.y = y;
        this.t = t;
        this.action = ACTION_MOVE;
        return this;
    }

    public RecognizePoint up(float x, float y, long t)
    {
        this.x = x;
        this.y = y;
        this.t = t;
        this.action = ACTION_UP;
        return this;
    }


    /**
     * Without an action argument, the point is treated as an up sample.
     */
    public RecognizePoint(float x, float y, long t)
    {
        this.x = x;
        this.y = y;
        this.t = t;
        this.action = ACTION_UP;
    }

    public RecognizePoint()
    {
        this.x = 0;
        this.y = 0;
        this.t = t;
        this.action = ACTION_UP;
    }


    @Override
    public String toString() {
        // Includes the three action-code fields as well as the sample values and id.
        return new StringBuilder("RecognizePoint{")
                .append("ACTION_DOWN=").append(ACTION_DOWN)
                .append(", ACTION_MOVE=").append(ACTION_MOVE)
                .append(", ACTION_UP=").append(ACTION_UP)
                .append(", x=").append(x)
                .append(", y=").append(y)
                .append(", t=").append(t)
                .append(", action=").append(action)
                .append(", id=").append(id)
                .append('}')
                .toString();
    }
}
