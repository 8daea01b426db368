package conf;

/**
 * The configuration as its owner sees it: the tree plus the start of change notifications.
 */
public interface WfConfigInternalItf extends WfConfigItf
{
  /** Delivers the queued change notifications to the observers; called once the core is up. */
  void Activate();
}
