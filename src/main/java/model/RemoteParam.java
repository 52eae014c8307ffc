package model;

/**
 * One remote-config parameter as the reply carries it. The value stays text; its type says how to
 * read it (1 string, 2 int, 3 boolean, 4 JSON object text, 5 double), and receiveType says whether
 * groupId is a group id (1) or an experiment id (2).
 */
public class RemoteParam {
    public String key;
    public String value;
    public int type;
    public int receiveType;
    public String groupId;
}
