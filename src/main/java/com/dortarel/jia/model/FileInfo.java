/*
 * A value holder filled by the static build method. Its private fields are set nowhere else in
 * this class and have only getters, so an instance stays as built. The protected constructor
 * leaves fields null or zero until build fills them.
 */
package com.dortarel.jia.model;

/**
 * An uploaded file: where it is served and what the sender says it is.
 */
public class FileInfo {
    private String url;
    private String name;
    private String type;
    private int size;
    private String customField;

    // Hide constructor
    protected FileInfo() {
    }

    public static FileInfo build(String url, String name, String type, int size, String customField) {
        FileInfo fi = new FileInfo();
        fi.url = url;
        fi.name = name;
        fi.type = type;
        fi.size = size;
        fi.customField = customField;
        return fi;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getSize() {
        return size;
    }

    public String getCustomField() {
        return customField;
    }
}
