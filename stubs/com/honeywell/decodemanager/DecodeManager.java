/* Stand-in for the Honeywell device library's DecodeManager, which no registry serves: there is no Honeywell scanner here, so it cannot be built and every call fails. */
package com.honeywell.decodemanager;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

public class DecodeManager {

    public DecodeManager(Context context, Handler handler) throws RemoteException {
        throw new RemoteException("no Honeywell scanner present");
    }

    public void doDecode(int timeout) throws RemoteException {
        throw new RemoteException("no Honeywell scanner present");
    }

    public void cancelDecode() throws RemoteException {
        throw new RemoteException("no Honeywell scanner present");
    }

    public void enableSymbology(int symbology) throws RemoteException {
        throw new RemoteException("no Honeywell scanner present");
    }

    public void release() throws RemoteException {
        throw new RemoteException("no Honeywell scanner present");
    }
}
