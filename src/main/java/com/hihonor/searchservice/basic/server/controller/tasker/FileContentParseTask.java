/*
 * Task type that carries a list of file-content parse requests, each tying a document and field to
 * file paths and their original locations. Tasks are built either with an explicit item list,
 * which fixes the operation to UPDATE, or empty for rebuilding from a persisted row, where
 * serializeBody parses the JSON body with a fixed list type. The task reports success immediately
 * and always allows running; the items are read back through getItemList.
 */
package com.hihonor.searchservice.basic.server.controller.tasker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.InStatusMultiMediaEntity;
import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.json.GsonEx;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 *  file content parse task
 */
public class FileContentParseTask extends IndexTask<FileContentParseTask.Item> {

    /**
     * Per-instance Gson from GsonEx, used here only by serializeBody.
     */
    protected Gson gson = GsonEx.getGson();

    /**
     * for serialize
     */
    public FileContentParseTask() {
    }

    /**
     * constructor
     *
     * @param pkg package name
     * @param op  operator, see {@link OperationType}
     */
    public FileContentParseTask(String pkg, int op) {
        super(pkg, IndexTaskType.FILE_CONTENT_PARSE_TASK, op);
    }

    public FileContentParseTask(String pkg, List<FileContentParseTask.Item> taskItems) {
        super(pkg, IndexTaskType.FILE_CONTENT_PARSE_TASK, OperationType.UPDATE);
        // The list goes through ApiTypeHelper.unmodifiable before being stored as taskItems, which
        // IndexTask.deserializeBody later writes out as JSON.
        this.taskItems = ApiTypeHelper.unmodifiable(taskItems);
    }

    public List<Item> getItemList() {
        return this.getTaskItems();
    }

    /**
     * Returns SUCCEED without reading the items.
     */
    @Override
    public IndexTaskStatus run() {
        return IndexTaskStatus.SUCCEED;
    }

    @Override
    public boolean canRun() {
        return true;
    }

    @Override
    public void stop() {
    }

    @Override
    protected List<Item> serializeBody(String body) {
        // The element type is given explicitly instead of being found by the base class's
        // reflection. Gson returns null for a null body, so taskItems can become null here, unlike
        // the base version which always returns a list; malformed JSON throws JsonSyntaxException
        // to the caller of serialize instead of being logged.
        return gson.fromJson(body, new TypeToken<List<FileContentParseTask.Item>>() {
        }.getType());
    }

    /**
     * item of FileContentParseTask
     */
    public static class Item {
        /**
         * document id
         */
        private String docId;
        private String fileFieldName;
        private List<String> filePath;
        /**
         * Maps paths to original paths; the three-argument constructor maps each path to itself.
         */
        private Map<String, String> originalPath;
        /**
         * output and extendInfo are left null by every constructor and are filled only through
         * their setters.
         */
        private List<String> output;
        private InStatusMultiMediaEntity entity;
        private String extendInfo;

        public void setDocId(String docId) {
            this.docId = docId;
        }

        public void setEntity(InStatusMultiMediaEntity entity) {
            this.entity = entity;
        }

        public void setExtendInfo(String extendInfo) {
            this.extendInfo = extendInfo;
        }

        public void setFileFieldName(String fileFieldName) {
            this.fileFieldName = fileFieldName;
        }

        public void setFilePath(List<String> filePath) {
            this.filePath = filePath;
        }

        public void setOriginalPath(Map<String, String> originalPath) {
            this.originalPath = originalPath;
        }

        public void setOutput(List<String> output) {
            this.output = output;
        }

        public String getFileFieldName() {
            return fileFieldName;
        }

        public String getDocId() {
            return docId;
        }

        public List<String> getFilePath() {
            return filePath;
        }

        public Map<String, String> getOriginalPath() {
            return originalPath;
        }

        public List<String> getOutput() {
            return output;
        }

        public InStatusMultiMediaEntity getEntity() {
            return entity;
        }

        public String getExtendInfo() {
            return extendInfo;
        }

        /**
         * constructor of Item
         *
         * @param fileFieldName field name
         * @param docId document id
         * @param filePath file path
         * @param originalPath original file path
         * @param entity file info entity
         */
        public Item(String fileFieldName, String docId, List<String> filePath,
            Map<String, String> originalPath, InStatusMultiMediaEntity entity) {
            this.fileFieldName = fileFieldName;
            this.docId = docId;
            this.filePath = filePath;
            this.originalPath = originalPath;
            this.entity = entity;
        }

        /**
         * constructor of Item
         *
         * @param fileFieldName field name
         * @param docId document id
         * @param filePath file path
         */
        public Item(String fileFieldName, String docId, List<String> filePath) {
            // A null filePath leaves originalPath null. Otherwise each path maps to itself, e.g.
            // ["a.txt", "b.txt"] gives {a.txt=a.txt, b.txt=b.txt}; Collectors.toMap throws
            // IllegalStateException on a repeated path and NullPointerException on a null element.
            if (filePath != null) {
                this.originalPath = filePath.stream().collect(Collectors.toMap(p -> p, p -> p));
            }
            this.fileFieldName = fileFieldName;
            this.docId = docId;
            this.filePath = filePath;
        }

        /**
         * constructor of Item
         */
        public Item() {
        }

        @Override
        public int hashCode() {
            // All seven fields take part in both hashCode and equals, so two items differing only
            // in output or extendInfo are distinct.
            return Objects.hash(fileFieldName, docId, filePath, originalPath, output, entity, extendInfo);
        }

        @Override
        public boolean equals(Object obj) {
            // instanceof also rejects null and accepts subclasses of Item.
            if (!(obj instanceof Item)) {
                return false;
            }
            Item task = (Item) obj;
            return Objects.equals(fileFieldName, task.fileFieldName)
                && Objects.equals(docId, task.docId)
                && Objects.equals(filePath, task.filePath)
                && Objects.equals(originalPath, task.originalPath)
                && Objects.equals(output, task.output)
                && Objects.equals(entity, task.entity)
                && Objects.equals(extendInfo, task.extendInfo);
        }
    }
}
