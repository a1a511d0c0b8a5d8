/*
 * Builds the smallest binder pair on RemoteStub and RemoteProxy: the proxy sends a string under
 * code ECHO and the stub answers with it upper-cased. The test runs both in one process, where
 * queryLocalInterface returns the stub itself for its descriptor and the proxy's binder is that
 * same stub.
 */
package ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteTest {
    private static final String DESCRIPTOR = "test.Echo";
    private static final int ECHO = 1;

    static final class EchoStub extends RemoteStub {
        EchoStub() {
            super(DESCRIPTOR);
        }

        @Override
        protected boolean handleTransact(int code, Parcel data, Parcel reply, int flags) {
            if (code != ECHO) {
                // Any other code is reported as not handled.
                return false;
            }
            String text = data.readString();
            // The reply starts with the no-exception header, followed by the upper-cased string,
            // so "hello" comes back as "HELLO".
            reply.writeNoException();
            reply.writeString(text.toUpperCase());
            return true;
        }
    }

    static final class EchoProxy extends RemoteProxy {
        EchoProxy(IBinder binder) {
            super(binder, DESCRIPTOR);
        }

        String echo(String text) throws RemoteException {
            Parcel data = newRequestParcel();
            data.writeString(text);
            Parcel reply = transact(ECHO, data);
            try {
                return reply.readString();
            } finally {
                // The reply is recycled even when reading it throws.
                reply.recycle();
            }
        }
    }

    @Test
    public void proxyCallReachesStubAndReturnsItsReply() throws Exception {
        EchoStub stub = new EchoStub();
        assertSame(stub, stub.queryLocalInterface(DESCRIPTOR));
        EchoProxy proxy = new EchoProxy(stub.asBinder());
        assertEquals("HELLO", proxy.echo("hello"));
        assertSame(stub, proxy.asBinder());
    }
}
