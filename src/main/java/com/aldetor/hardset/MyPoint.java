package com.aldetor.hardset;

import java.io.Serializable;

/**
 * A tile position on the board, equal by value so that new instances find those in a selection.
 */
public class MyPoint implements Serializable {

    public int x, y;

    public MyPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public MyPoint(MyPoint myPoint) {
        this(myPoint.x, myPoint.y);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MyPoint myPoint = (MyPoint) o;
        return x == myPoint.x && y == myPoint.y;
    }

    @Override
    public int hashCode() {
        return 31 * x + y;
    }
}
