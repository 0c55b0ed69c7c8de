/*
 * Drives two classroom requests and a document upload against the local classroom server and
 * prints the first three events they produce. The assist-or-speak request and the upload-info
 * request run at the same time. Only when the upload info arrives does the file upload start, to
 * the address the server returned. Events are collected in a synchronized list and taken on the
 * main looper, so the print order is the order in which the replies came back.
 */
package classroom;

import com.bokecc.sskt.base.ClassroomTesting;
import com.bokecc.sskt.base.bean.UpdateInfo;
import com.bokecc.sskt.base.common.network.CCRequestCallback;
import com.bokecc.sskt.base.common.network.NetConfig;
import com.bokecc.sskt.base.common.network.OkhttpNet.OKHttpStatusListener;
import com.bokecc.sskt.base.common.network.OkhttpNet.OKHttpUtil;
import com.bokecc.sskt.base.common.network.result.AssistOrSpeakResultRequest;
import com.bokecc.sskt.base.common.network.upload.DocUploadRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** README example: the classroom requests and a document upload against the classroom server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClassroomNetworkExample {
    /**
     * Filled from network callbacks and read from the test thread, hence the synchronized wrapper.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    /**
     * Records the result with its label, so the printed line shows what the server sent back as
     * well as which request it belongs to.
     */
    private <T> CCRequestCallback<T> print(String what) {
        return new CCRequestCallback<T>() {
            public void onSuccess(T result) { events.add(what + ": " + result); }
            public void onFailure(int code, String msg) { events.add(what + " failed: " + code + " " + msg); }
        };
    }

    @Test
    public void run() throws Exception {
        ClassroomServer server = new ClassroomServer(ClassroomTesting.serverCertificates().sslContext());
        NetConfig.BASE_URL = server.baseUrl();
        OKHttpUtil.init();
        // A temporary PDF-named file of 30000 zero bytes gives the upload a known length to
        // announce and then send.
        File file = File.createTempFile("lesson", ".pdf");
        Files.write(file.toPath(), new byte[30000]);
        // Creating the request sends it; the reply reaches events only through print("assist
        // result").
        new AssistOrSpeakResultRequest(4, "room1", "live1", "user1", "stream1", "true", print("assist result"));
        // The file's name and length are sent first, and the reply carries the address the bytes
        // must go to.
        new DocUploadRequest("account1", "room1", file.getName(), file.length(), new CCRequestCallback<UpdateInfo>() {
            public void onSuccess(UpdateInfo info) {
                events.add("document upload to " + info.getUploadUrl());
                // The upload starts from inside the upload-info callback, so it can never run
                // before the server has given an address.
                OKHttpUtil.updateFile(RuntimeEnvironment.getApplication(), info.getUploadUrl(), file, null, new OKHttpStatusListener() {
                    public void onSuccessed(String result) { events.add("uploaded: " + result); }
                    public void onFailed(int code, String msg) { events.add("upload failed: " + code + " " + msg); }
                });
            }
            public void onFailure(int code, String msg) { events.add("document failed: " + code + " " + msg); }
        });
        // Three lines are expected: the assist result, the upload address and the upload result.
        // Each wait lasts up to 1 s and prints null if nothing came.
        for (int i = 0; i < 3; i++) System.out.println(ClassroomTesting.awaitOnMain(events, 1000));
        server.stop();
    }
}
