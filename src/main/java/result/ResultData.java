package result;

/**
 * The data that comes with a result code.
 */
public class ResultData {
}
