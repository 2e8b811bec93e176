/*
 * Decides which index forms a domain ends up with by merging the app's forms with a copy of the
 * global schema. The global forms are keyed by field name and adjusted per domain: synonym fields
 * are swapped out for domains not in supportSynonymIndex, and keywords is swapped for the settings
 * domain. They are then merged so that one side wins each clashing field name, and every clash is
 * reported by appending the name to sBuffer.
 */
package com.hihonor.searchservice.server;

import com.hihonor.searchservice.basic.server.engine.index.IndexFormManager;
import com.hihonor.searchservice.common.transport.CommonItem;
import com.hihonor.searchservice.common.transport.GlobalItem;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.index.TextFieldForm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * android索引表单管理
 *
 */
public class AndroidIndexFormManager extends IndexFormManager {
    private static final String TAG = "IndexFormManager";

    /**
     * Domains that keep the global title, subTitle and alternateName forms; every other domain
     * gets the replacements from overrideSynonymItem.
     */
    private final Set<String> supportSynonymIndex = new HashSet<>();

    public AndroidIndexFormManager() {
        supportSynonymIndex.add("com.hihonor.android.launcher");
        supportSynonymIndex.add("com.android.settings");
        supportSynonymIndex.add("com.hihonor.searchservice.file");
        supportSynonymIndex.add("com.hihonor.android.recovery_apps");
        supportSynonymIndex.add("com.hihonor.photos");
        supportSynonymIndex.add("com.hihonor.systemmanager.hideapp");
    }

    @Override
    public List<IndexForm> mergeIndexForm(List<IndexForm> indexFormList, StringBuffer sBuffer, String domain, boolean override) {
        List<IndexForm> list = new ArrayList<>();
        // Builds a new map, so later put calls change only this copy and not the schema list;
        // toMap throws IllegalStateException if two global forms share a field name.
        Map<String, IndexForm> indexFormMap = GlobalItem.getGlobalSchema().stream().collect(Collectors.toMap(form -> form.getIndexFieldName(), form -> form));
        if (!supportSynonymIndex.contains(domain)) {
            DSLog.it(TAG, "%s does not support synonym, override index form", domain);
            overrideSynonymItem(indexFormMap);
        }
        // Only replaces keywords when the schema already defines it; the new form uses exact
        // phrase matching (slop 0) with homonym, synonym and phonetic support off.
        if (indexFormMap.containsKey("keywords") && "com.android.settings".equals(domain)) {
            indexFormMap.put("keywords", new TextFieldForm("keywords",
                    IndexForm.Store.YES, IndexForm.Search.YES, IndexForm.Sort.NO, "normalAnalyzer",
                    IndexForm.IndexSupport.support(IndexForm.Homonym.NO, IndexForm.Synonym.NO, IndexForm.Phonetic.NO,
                            IndexForm.PhoneticFirstLetter.NO, IndexForm.Pretreatment.YES),
                    builder -> builder.matchPhrase(b -> b.field("keywords").slop(0).analyzer("indexModeNormalAnalyzer"))));
        }

        // Global forms come out in map iteration order, not schema order.
        List<IndexForm> globalFormList = new ArrayList<>(indexFormMap.values());
        // Without override the app loses clashes: app [title, price] and global [title, content]
        // give sBuffer "title," and a list of price plus both global forms. Clash names come from
        // the original schema, so the replacements above do not change which names count.
        if (!override) {
            Set<String> set = GlobalItem.getGlobalSchema().stream().map(form -> form.getIndexFieldName()).collect(Collectors.toSet());
            for (IndexForm indexForm : indexFormList) {
                String indexFieldName = indexForm.getIndexFieldName();
                if (set.contains(indexFieldName)) {
                    sBuffer.append(indexFieldName).append(",");
                } else {
                    list.add(indexForm);
                }
            }
            list.addAll(globalFormList);
        } else {
            // With override the app wins: the same inputs give sBuffer "title," and a list of the
            // global content form followed by the app's title and price.
            DSLog.it(TAG, "override");
            Set<String> set = indexFormList.stream().map(form -> form.getIndexFieldName()).collect(Collectors.toSet());
            for (IndexForm indexForm : globalFormList) {
                String indexFieldName = indexForm.getIndexFieldName();
                if (set.contains(indexFieldName)) {
                    sBuffer.append(indexFieldName).append(",");
                } else {
                    list.add(indexForm);
                }
            }
            list.addAll(indexFormList);
        }
        return list;
    }

    private void overrideSynonymItem(Map<String, IndexForm> indexFormMap) {
        // title不支持同义词搜索
        indexFormMap.put("title", CommonItem.setShortTextIndexForm("title", "normalAnalyzer", true, IndexForm.Sort.NO, 10.0f, false));
        indexFormMap.put("subTitle", CommonItem.setShortTextIndexForm("subTitle", "normalAnalyzer", true, IndexForm.Sort.NO, 8.0f, false));
        indexFormMap.put("alternateName", CommonItem.setShortTextIndexForm("alternateName", "normalAnalyzer", true, IndexForm.Sort.NO, 9.0f, false));
    }
}
