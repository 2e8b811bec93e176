// Stand-in for the VoiceKit SDK's init callback: a result code (0 = ready) and a message.
package com.hihonor.intelligent.interfaces;

public interface InitCallback {
    void onResult(int code, String msg);
}
