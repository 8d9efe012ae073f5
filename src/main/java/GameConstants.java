/**
 * Constants of the game loop.
 */
class GameConstants {
    /**
     * Frame period in ms; run() primes its first frame with the same 80.
     */
    static final long FRAME_DELAY = 80L;
    static final long initialTime = 0L;
}
