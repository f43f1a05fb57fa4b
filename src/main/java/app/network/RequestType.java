package app.network;

/**
 * Types of Api Calls
 */
public enum RequestType {
    Verification, GetChannelsInfo, RemovePhone,
    Unkhown
}
