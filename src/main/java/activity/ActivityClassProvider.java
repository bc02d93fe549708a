package activity;

/**
 * Supplies the open source licences screen, so the main screen need not name it directly.
 */
public interface ActivityClassProvider {
    Class getLicenseScreenClass();
}
