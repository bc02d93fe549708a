package app.activity;

/**
 * Stand-in for the Play services marker (package-private in play-services-basement) of a
 * connection record that the client supervisor tracks.
 */
interface ConnectionTracker {
}
