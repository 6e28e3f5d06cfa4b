package br.lock.utils.json;

// One entry of the update manifest
public class FileEntry {
    public String path;
    public String hash;
}
