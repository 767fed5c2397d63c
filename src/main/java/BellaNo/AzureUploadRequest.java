package BellaNo;

/** Where an Azure Blob upload goes: account and shared key, container, folder and blob name. */
public class AzureUploadRequest {
    public String account;
    public String accessKey;
    public String container;
    public String folder;
    public String fileName;
}
