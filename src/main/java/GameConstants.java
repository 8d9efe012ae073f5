/**
 * Constants of the game loop.
 */
class GameConstants {
    /**
     * Frame period in ms.
     */
    static final long FRAME_DELAY = 80L;
    static final long INITIAL_TIME = 0L;
}
