/*
 * Declares an empty public class with nothing beyond the default constructor.
 */
package motion;

public class MotionTimer {
}
