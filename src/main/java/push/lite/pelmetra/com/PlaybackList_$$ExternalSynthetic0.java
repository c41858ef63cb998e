/*
 * Declares an empty public class with no fields or methods, so it holds no state or behavior.
 */
package push.lite.pelmetra.com;

public class PlaybackList_$$ExternalSynthetic0 {
}
