/*
 * Stand-in: the listener of the heart animation helper a_2 (no registry serves that helper).
 */
package d.a.a;

public interface b_2 {
    /** The animation started. */
    void a();

    /** The animation ended. */
    void b();
}
