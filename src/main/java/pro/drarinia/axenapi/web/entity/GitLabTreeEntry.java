package pro.drarinia.axenapi.web.entity;

import lombok.Data;

/**
 * Элемент файлового дерева репозитория из admin API.
 */
@Data
public class GitLabTreeEntry {

    private String id;
    private String name;
    /**
     * Plain strings as the API returns them; this class checks none of them.
     */
    private String type;
    private String path;
    private String mode;
}
