/*
 * Callback that receives an integer result code and a ResultData payload.
 */
package callback;

import result.ResultData;

public interface ResultListener {
    void onResult(int code, ResultData data);
}
