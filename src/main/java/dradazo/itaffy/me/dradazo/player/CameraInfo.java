package dradazo.itaffy.me.dradazo.player;

import com.hichip.content.HiChipDefines;

/**
 * One HD camera as a screen knows it: the camera JSON (pid, user, password, HDMode, ap, shake, listen, talk),
 * the feature flags, and once connected the camera and its display settings.
 */
public class CameraInfo {
    private String id;
    private String name;
    private String json;
    private String description;
    private boolean moveEnabled;
    private boolean listenEnabled;
    private boolean talkEnabled;
    private int type; // 1 = Wi-Fi set-up through the camera's own access point
    private IpCamera camera;
    private HiChipDefines.HI_P2P_S_DISPLAY display;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isMoveEnabled() {
        return moveEnabled;
    }

    public void setMoveEnabled(boolean moveEnabled) {
        this.moveEnabled = moveEnabled;
    }

    public boolean isListenEnabled() {
        return listenEnabled;
    }

    public void setListenEnabled(boolean listenEnabled) {
        this.listenEnabled = listenEnabled;
    }

    public boolean isTalkEnabled() {
        return talkEnabled;
    }

    public void setTalkEnabled(boolean talkEnabled) {
        this.talkEnabled = talkEnabled;
    }

    public void setType(int type) {
        this.type = type;
    }

    public IpCamera getCamera() {
        return camera;
    }

    public void setCamera(IpCamera camera) {
        this.camera = camera;
    }

    public HiChipDefines.HI_P2P_S_DISPLAY getDisplay() {
        return display;
    }

    public void setDisplay(HiChipDefines.HI_P2P_S_DISPLAY display) {
        this.display = display;
    }
}
