package activity;

/**
 * Exposes the export and import screens that the general settings link to.
 */
public interface ImportExportScreenProvider {
   /**
    * Raw Class. Callers start whatever activity class is returned.
    */
   Class getExportScreenClass();

   Class getImportScreenClass();
}
