package activity;

/**
 * Groups three activity classes that callers ask for by position.
 */
public interface ActivityClassSet {
    Class getFirstClass();
    Class getSecondClass();
    Class getThirdClass();
}
