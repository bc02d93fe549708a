package activity;

/**
 * Exposes the service and receiver classes to the implementing activity.
 */
public interface ActivityClassProvider2 {
   Class getServiceClass();

   Class getReceiverClass();
}
