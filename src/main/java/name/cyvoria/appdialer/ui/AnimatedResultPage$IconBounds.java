package name.cyvoria.appdialer.ui;

/**
 * Where one icon was before and after a change. Each absent flag stays true until that side is
 * captured.
 */
class AnimatedResultPage$IconBounds {
    boolean absentAtStart = true;
    boolean absentAtEnd = true;
    int startCenterX;
    int endCenterX;
    int startPosition;
    int endPosition;
}
