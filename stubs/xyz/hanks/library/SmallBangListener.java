/*
 * Stand-in: the listener of the SmallBang heart animation (no registry serves that library).
 */
package xyz.hanks.library;

public interface SmallBangListener {
    void onAnimationStart();

    void onAnimationEnd();
}
