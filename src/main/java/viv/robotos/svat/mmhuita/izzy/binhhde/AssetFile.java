/*
 * Plain serializable record of one skin. The id and both asset names are fixed at construction,
 * while the favourite flag stays mutable. The public field and its setter write the same state, so
 * either can change it.
 */
package viv.robotos.svat.mmhuita.izzy.binhhde;

/**
 * One skin: its file in assets dxgtzshszeh/, its preview in xgffgszzdhs/, and whether it is a favourite.
 */
public class AssetFile implements java.io.Serializable {
    public final int id;
    private final String fileName;
    private final String previewName;
    public boolean selected;

    public AssetFile(int id, String fileName, String previewName, boolean selected) {
        this.id = id;
        this.fileName = fileName;
        this.previewName = previewName;
        this.selected = selected;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPreviewName() {
        return previewName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
