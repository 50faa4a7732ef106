package pingan.ai.paverify.vertify;

/**
 * Stand-in for the native face engine (libface_detect and its model), which is not available here.
 * It runs no face analysis: it reports the face that {@link #scene} describes, the way a camera in
 * front of that face would, so that the Java callers (LiveFaceDetector's rules) run unchanged. A run
 * or test sets {@code scene}; with none set no face is seen. Features are compared for real.
 */
public class PFaceDetector {

    /** What the camera sees; read on every call. */
    public static volatile Scene scene = new Scene();

    /** One face in front of the camera (faceNum 0 = nobody). */
    public static class Scene {
        public int faceNum;
        public int left, top, right, bottom;
        public float eyeDist;
        public float yaw, roll, pitch;
        public float blur, illumination = 128f, live;
        /** {closeOrOpen, face, eye} scores of nativeActionEyes / {closeOrOpen, face, landmark} of nativeActionMouth. */
        public float[] eyes = {0f, 0f, 0f}, mouth = {0f, 0f, 0f};
        public float covered;
        /** The identity of the face; compared by cosine similarity. */
        public float[] feature = {1f, 0f, 0f, 0f};
    }

    public static class AceFaceInfo {
        public int faceNum;
        public int left;
        public int top;
        public int right;
        public int bottom;
        public float eye_dist;
        public float[] landmarkposition;
    }

    public static class FaceConfig {
        public double liveThreshold100;
        public double liveThreshold1000;
        public double liveThreshold10000;
    }

    private static int value;
    private static String modelPath;
    private static FaceConfig config;
    private static Scene last = new Scene();

    public static void setValue(int v) {
        value = v;
    }

    public static void nativeClassInit() {
    }

    public static boolean nativeInitialize(String path) {
        modelPath = path;
        return path != null && path.length() > 0;
    }

    public static void setConfig(FaceConfig faceConfig) {
        config = faceConfig;
    }

    public static int nativeDetectFaces(byte[] data, int mode, int width, int height, AceFaceInfo[] info) {
        Scene s = scene;
        last = s;
        info[0].faceNum = s.faceNum;
        if (s.faceNum > 0) {
            info[0].left = s.left;
            info[0].top = s.top;
            info[0].right = s.right;
            info[0].bottom = s.bottom;
            info[0].eye_dist = s.eyeDist;
        }
        return s.faceNum;
    }

    public static float[] nativeGetPose() {
        return new float[]{last.yaw, last.roll, last.pitch};
    }

    public static float nativeGetBlur() {
        return last.blur;
    }

    public static float nativeGetIllumination() {
        return last.illumination;
    }

    public static float nativeLive() {
        return last.live;
    }

    public static float[] nativeGetFeature() {
        return last.faceNum > 0 ? last.feature.clone() : null;
    }

    public static float nativeCompareFeature(float[] a, float[] b) {
        double dot = 0, na = 0, nb = 0;
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            dot += a[i] * b[i];
            na += a[i] * a[i];
            nb += b[i] * b[i];
        }
        return na == 0 || nb == 0 ? 0f : (float) (dot / Math.sqrt(na * nb));
    }

    public static float[] nativeActionEyes() {
        return last.eyes.clone();
    }

    public static float[] nativeActionMouth() {
        return last.mouth.clone();
    }

    public static float[] nativeFaceCovered(int part) {
        return new float[]{last.covered};
    }
}
