package app.activity;

/**
 * Stand-in for the Play services access marker (obfuscated in play-services-basement), the extra
 * constructor argument of the supervisor's handler callback; always null.
 */
final class AccessMarker {
    private AccessMarker() {
    }
}
