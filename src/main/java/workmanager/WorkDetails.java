package workmanager;

/**
 * Describes a piece of work.
 */
public class WorkDetails {
}
