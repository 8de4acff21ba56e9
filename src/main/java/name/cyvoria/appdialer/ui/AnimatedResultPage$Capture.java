package name.cyvoria.appdialer.ui;

/**
 * Which icon positions a capture records: before the change or after it.
 */
enum AnimatedResultPage$Capture {
    START,
    END
}
