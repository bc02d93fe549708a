package app.activity;

/**
 * Stand-in for the Play services dialog redirect (obfuscated in play-services-base): an action
 * kept until launch() runs it.
 */
abstract class PendingAction {
    public abstract void launch();
}
