package pl.fenlenor.host;

import com.elnoro.mds.SDSInternalWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN: the native methods of SDSInternalWrapper, handed to SensorCore.
 */
@Implements(SDSInternalWrapper.class)
public class ShadowSDSInternalWrapper {

    @Implementation
    protected long createSDS2paths(String dataPath, String filePath, String tempPath) {
        return 1L;
    }

    @Implementation
    protected void sdsSetDelegate(Object delegate) {
        SensorCore.setDelegate(delegate);
    }

    @Implementation
    protected int sdsPost(String path, String json) {
        return SensorCore.request("POST", path, json);
    }

    @Implementation
    protected int sdsPut(String path, String json) {
        return SensorCore.request("PUT", path, json);
    }

    @Implementation
    protected int sdsDel(String path, String json) {
        return SensorCore.request("DEL", path, json);
    }

    @Implementation
    protected int sdsGet(String path, String json) {
        return SensorCore.request("GET", path, json);
    }

    @Implementation
    protected int sdsRegisterMdsResource(String uri, String resourceClientMeta) {
        SensorCore.registerResource(uri);
        return 0;
    }

    @Implementation
    protected int sdsRegisterWbResource(String uri, String resourceClientMeta) {
        SensorCore.registerResource(uri);
        return 0;
    }
}
