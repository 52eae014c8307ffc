package event;

/**
 * Which id a user deletion goes by.
 */
public enum UserDeleteType {
    DELETE_BY_ACCOUNTID,
    DELETE_BY_VISITORID
}
