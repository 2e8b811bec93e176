/*
 * Builds a double-array trie over an ascending list of strings and matches queries against it,
 * returning the positions of the keys it finds. buildTree sets up the shared base and check
 * arrays. fetch splits a node's key range into children by next character, insert finds an offset
 * where all those children fit, and processSiblings then recurses into each child, so the three
 * call each other until every key ends in a leaf. A leaf slot stores minus the key index (or its
 * value) minus one, which search turns back into an index. When a ProcessDict is given, each leaf
 * also gets a LeafStructure with its synonyms and scores, and leaves are collected in siblingsAll
 * for findSysLabel and findLeafStructure.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.synonym;

import java.util.ArrayList;
import java.util.List;

public class DoubleArrayTrie {
    /**
     * Initial array length is SIZE_UNIT times SIZE_NUMBER, 138000 slots, allocated by buildTree.
     */
    private static final int SIZE_UNIT = 46000;
    private static final int UNIT_SIZE = 8;
    private static final int SIZE_NUMBER = 3;
    /**
     * Smallest growth factor used when insert must enlarge the arrays.
     */
    private static final Double CONSTANT_VALUE1 = 1.05;
    /**
     * When the share of occupied slots insert scanned reaches this value, nextCheckPos jumps ahead
     * to the position just chosen.
     */
    private static final Double CONSTANT_VALUE2 = 0.95;
    /**
     * Error code set when a value entry is negative, because its leaf encoding -value-1 would not
     * be negative.
     */
    private static final int ERROR_VALUE2 = -2;
    private static final int BUF_SIZE = 16384;
    /**
     * Error code set by fetchUtil when keys are not in ascending order.
     */
    private static final int ERROR_VALUE1 = -3;
    /**
     * Zero while building succeeds; once it is negative, fetch and insert return 0 at once and
     * buildTree returns it.
     */
    private int error;
    private int[] length;
    private int allSize;
    /**
     * check[p] holds the base offset of the parent whose child occupies slot p; 0 marks a free
     * slot.
     */
    private int[] check;
    private List<String> key;
    private int[] value;
    /**
     * For an inner node, base is the offset its children are placed from; a leaf slot holds a
     * negative number encoding the key index or value.
     */
    private int[] base;
    /**
     * Marks offsets already taken as a base so that two sibling groups never share one; it is set
     * to null once building ends.
     */
    private boolean[] used;
    /**
     * One past the highest slot any child has been placed in.
     */
    private int size;

    /**
     * Every leaf node in creation order; each build on this instance appends to it.
     */
    private List<Node> siblingsAll = new ArrayList<>();

    private int keySize;

    /**
     * Slot from which insert starts scanning for free space.
     */
    private int nextCheckPos;
    private String TAG = "DoubleArrayTrie";

    /**
     * Number of leaves placed so far; insert uses it to estimate how much more room is still
     * needed.
     */
    private int progress;

    public DoubleArrayTrie() {
        this.check = null;
        this.base = null;
        this.used = null;
        this.size = 0;
        this.allSize = 0;
        this.error = 0;
    }

    /**
     * A trie node: code is the character plus one, or 0 for the end of a key; left and right bound
     * the half-open range of key indices that share this node's prefix; depth is that prefix's
     * length.
     */
    public class Node {
        int code;
        int depth;
        int left;
        int right;

        LeafStructure leafStructure = new LeafStructure();
    }

    public List<Node> getSiblingsAll() {
        return siblingsAll;
    }

    // 重新分配内存空间，扩大数组
    private int reSize(int newSize) {
        int[] base2 = new int[newSize];
        int[] check2 = new int[newSize];
        boolean[] used2 = new boolean[newSize];
        // The copy assumes newSize is at least allSize; copying used is skipped when buildTree has
        // already released it.
        if (this.allSize > 0) {
            System.arraycopy(base, 0, base2, 0, allSize);
            System.arraycopy(check, 0, check2, 0, allSize);
            if (used != null) {
                System.arraycopy(used, 0, used2, 0, allSize);
            }
        }
        base = base2;
        check = check2;
        used = used2;
        allSize = newSize;
        return allSize;
    }

    // 计算第pos个词条在当前节点下的子节点编码
    private int fetchUtil(int pos, Node parent, int prev) {
        // Example: for key "ab" under a parent of depth 1 the code is 'b'+1 = 99; at depth 2 the
        // key ends and the code is 0; at depth 3 the key is too short and ERROR_VALUE2 tells the
        // caller to skip it.
        String tmp = key.get(pos);
        int curr;
        if (length != null) {
            curr = length[pos];
        } else {
            curr = tmp.length();
        }
        if (curr < parent.depth) {
            return ERROR_VALUE2;
        }
        int code = 0;
        if (curr != parent.depth) {
            code = tmp.charAt(parent.depth) + 1;
        }
        // Codes must not decrease across a range, which holds only when keys are sorted; otherwise
        // the build stops with ERROR_VALUE1.
        if (prev > code) {
            error = ERROR_VALUE1;
            return -1;
        } else {
            return code;
        }
    }

    // 获得当前节点的所有子节点
    private int fetch(Node parent, List<Node> siblings) {
        if (error < 0) {
            return 0;
        }
        int prev = 0;
        Node sibling;
        // Consecutive keys with the same code form one child, whose range runs until the code
        // changes; e.g. keys "a", "ab", "b" under the root give children 'a'+1 over [0,2) and
        // 'b'+1 over [2,3).
        for (int i = parent.left; i < parent.right; i++) {
            int curr = fetchUtil(i, parent, prev);
            if (curr == ERROR_VALUE2) {
                continue;
            } else if (curr == -1) {
                return 0;
            }

            // The isEmpty test lets the first key start a child even when its code is 0, which
            // equals the initial prev.
            if (curr != prev || siblings.isEmpty()) {
                sibling = new Node();
                sibling.depth = parent.depth + 1;
                sibling.code = curr;
                sibling.left = i;
                if (!siblings.isEmpty()) {
                    siblings.get(siblings.size() - 1).right = i;
                }
                // A child with code 0 is a key ending here, so it becomes a leaf and is recorded
                // in siblingsAll.
                if (curr == 0) {
                    siblingsAll.add(sibling);
                }
                siblings.add(sibling);
            }
            prev = curr;
        }
        // The last child's range ends where the parent's range ends.
        if (siblings.size() != 0) {
            siblings.get(siblings.size() - 1).right = parent.right;
        }
        return siblings.size();
    }

    // 按分值表为每个词条取分，表中不存在的记为0
    private List<Integer> requireScore(Score scoreBook, List<String> query) {
        List<Integer> scoreList = new ArrayList<>();
        // The result is parallel to query: one entry per word, in the same order, with 0 for words
        // the book lacks.
        for (String str : query) {
            if (scoreBook.getMap().containsKey(str)) {
                scoreList.add(scoreBook.getMap().get(str));
            } else {
                scoreList.add(0);
            }
        }
        return scoreList;
    }

    // 获得当前节点的所有子节点，以及子节点关联的词条
    private int fetch(Node parent, List<Node> siblings, ProcessDict dict, Score scoreBook, Score scoreSource) {
        if (error < 0) {
            return 0;
        }
        int prev = 0;
        Node sibling;
        for (int i = parent.left; i < parent.right; i++) {
            int curr = fetchUtil(i, parent, prev);
            if (curr == ERROR_VALUE2) {
                continue;
            } else if (curr == -1) {
                return 0;
            }
            if (curr != prev || siblings.isEmpty()) {
                sibling = new Node();
                sibling.depth = parent.depth + 1;
                sibling.code = curr;
                sibling.left = i;
                if (!siblings.isEmpty()) {
                    siblings.get(siblings.size() - 1).right = i;
                }
                // The leaf's data is looked up by its first key index, so the dict's word and
                // synonym lists must be indexed the same way as the key list given to buildTree.
                if (curr == 0) {
                    sibling.leafStructure.setAllRecallWords(dict.getWordsSyn().get(sibling.left));
                    List<String> wordsSyn = dict.getWordsSyn().get(sibling.left);
                    List<Integer> score = requireScore(scoreBook, wordsSyn);
                    sibling.leafStructure.setScore(score);
                    List<Integer> source = requireScore(scoreSource, wordsSyn);
                    sibling.leafStructure.setSource(source);
                    sibling.leafStructure.setQuery(dict.getAllWordsInDict().get(sibling.left));
                    siblingsAll.add(sibling);
                }
                siblings.add(sibling);
            }
            prev = curr;
        }
        if (siblings.size() != 0) {
            siblings.get(siblings.size() - 1).right = parent.right;
        }
        return siblings.size();
    }

    // 这个函数对所有子节点进行处理
    private Boolean processSiblings(List<Node> siblings, ProcessDict dict, Score scoreBook, Score scoreSource,
            int begin) {
        // Each placed child fetches its own children. With none it is a leaf, and its slot gets
        // -index-1 (or -value-1); e.g. key index 4 stores -5. Otherwise its slot gets the offset
        // that insert picks for its children, which recurses depth-first.
        for (int i = 0; i < siblings.size(); i++) {
            ArrayList<Node> new_siblings = new ArrayList<Node>();
            if (dict == null) {
                if (fetch(siblings.get(i), new_siblings) == 0) {
                    base[begin + siblings.get(i).code] = (value != null) ? -value[siblings.get(i).left] - 1
                            : -siblings.get(i).left - 1;
                    // A negative value would encode as a non-negative number, which search reads
                    // as an inner node's base, so the build stops with ERROR_VALUE2.
                    if (value != null && (-value[siblings.get(i).left] - 1) >= 0) {
                        error = ERROR_VALUE2;
                        return false;
                    }
                    progress++;
                } else {
                    int h = insert(new_siblings, null, null, null);
                    base[begin + siblings.get(i).code] = h;
                }
            } else {
                if (fetch(siblings.get(i), new_siblings, dict, scoreBook, scoreSource) == 0) {
                    base[begin + siblings.get(i).code] = (value != null) ? -value[siblings.get(i).left] - 1
                            : -siblings.get(i).left - 1;
                    if (value != null && (-value[siblings.get(i).left] - 1) >= 0) {
                        error = ERROR_VALUE2;
                        return false;
                    }
                    progress++;
                } else {
                    int h = insert(new_siblings, dict, scoreBook, scoreSource);
                    base[begin + siblings.get(i).code] = h;
                }
            }
        }
        return true;
    }

    // insert函数需要额外制定List<Node>,因为实际情况里是通过List<Node>来确定放置位置
    private int insert(List<Node> siblings, ProcessDict dict, Score scoreBook, Score scoreSource) {
        if (error < 0) {
            return 0;
        }
        int begin = 0;
        // Scanning starts at the later of nextCheckPos and the first child's code, so begin is
        // never below 1.
        int pos = Math.max(siblings.get(0).code + 1, nextCheckPos) - 1;
        int nonzero_num = 0;
        int first = 0;
        if (allSize <= pos) {
            reSize(pos + 1);
        }

        // Looks for a free slot for the first child such that the offset begin is unused and every
        // other child's slot begin+code is also free; on fresh arrays the root's children get
        // begin 1, matching base[0] = 1.
        while (true) {
            pos = pos + 1;
            if (allSize <= pos) {
                reSize(pos + 1);
            }
            if (check[pos] != 0) {
                nonzero_num++;
                continue;
            } else if (first == 0) {
                nextCheckPos = pos;
                first = 1;
            }
            begin = pos - siblings.get(0).code;
            // The growth factor is keys per placed leaf, at least 1.05; e.g. 1000 keys with 99
            // leaves placed multiply allSize by 10, while late in the build the factor stays near
            // 1.05.
            if (allSize <= (begin + siblings.get(siblings.size() - 1).code)) {
                // 这里通过扩容后的数组长度、扩容后的实际使用长度，以及样本总数来判断数组越界情况
                double newLength;

                if (keySize * 1.0 / (progress + 1) > CONSTANT_VALUE1) {
                    newLength = (keySize * 1.0 / (progress + 1));
                } else {
                    newLength = CONSTANT_VALUE1;
                }

                reSize((int) (allSize * newLength));
            }
            if (used[begin]) {
                continue;
            }
            boolean flag = false;
            for (int j = 1; j < siblings.size(); j++) {
                if (check[begin + siblings.get(j).code] != 0) {
                    flag = true;
                    break;
                }
            }
            if (flag) {
                continue;
            }
            break;
        }

        // If almost every slot in the scanned span was occupied, e.g. 19 of 20 (0.95), later scans
        // start at pos.
        if (nonzero_num * 1.0 / (pos - nextCheckPos + 1) >= CONSTANT_VALUE2) {
            nextCheckPos = pos;
        }
        // Claims the offset and every child slot before recursing, so that deeper inserts cannot
        // reuse them.
        used[begin] = true;
        size = (size > begin + siblings.get(siblings.size() - 1).code + 1) ? size
                : begin + siblings.get(siblings.size() - 1).code + 1;
        for (int i = 0; i < siblings.size(); i++) {
            check[begin + siblings.get(i).code] = begin;
        }

        // Failure returns 0, which the caller stores as a base.
        if (!processSiblings(siblings, dict, scoreBook, scoreSource, begin)) {
            return 0;
        }
        return begin;
    }

    /* 上述为insert相关的函数 */

    public int buildTree(List<String> key) {
        // Keys must be in ascending order; the result is 0 on success or a negative error code.
        return buildTree(key, null, null, key.size(), null, null, null);
    }

    public int buildTree(List<String> key, ProcessDict dict, Score scoreBook, Score scoreSource) {
        return buildTree(key, null, null, key.size(), dict, scoreBook, scoreSource);
    }

    /**
     * length optionally overrides each key's length, value optionally replaces key indices in
     * leaves, and keySize limits how many leading keys are used; a null key list, or a keySize
     * above its size, returns 0 without building.
     */
    public int buildTree(List<String> key, int[] length, int[] value, int keySize, ProcessDict dict, Score scoreBook,
            Score scoreSource) {
        if (key == null || keySize > key.size()) {
            return 0;
        }

        // progress记录进程
        // nextCheckPos记录下一次查找空余位置的起始点
        this.key = key;
        this.length = length;
        this.keySize = keySize;
        this.value = value;
        this.progress = 0;

        reSize(SIZE_UNIT * SIZE_NUMBER);

        this.base[0] = 1;
        this.nextCheckPos = 0;

        Node root_node = new Node();
        root_node.left = 0;
        root_node.right = this.keySize;
        root_node.depth = 0;

        List<Node> siblings = new ArrayList<Node>();

        // 这个fetch方法有两个，一个是2参的，一个是5参的
        if (dict == null) {
            fetch(root_node, siblings);
            insert(siblings, null, null, null);
        } else {
            fetch(root_node, siblings, dict, scoreBook, scoreSource);
            insert(siblings, dict, scoreBook, scoreSource);
        }
        // The occupancy marks are needed only while building.
        used = null;
        return error;
    }

    public List<String> getKey() {
        return key;
    }

    /**
     * Matches the whole query, starting from the root.
     */
    public List<Integer> search(String query) {
        return search(query, 0, 0, 0);
    }

    // 沿字典树匹配query，返回命中的词条下标
    public List<Integer> search(String query, int from, int len, int node_pos) {
        // len is an end position, not a count; 0 or less means the end of query.
        if (len <= 0) {
            len = query.length();
        }
        if (node_pos <= 0) {
            node_pos = 0;
        }

        List<Integer> result = new ArrayList<>();

        char[] keyChar = query.toCharArray();
        int b = base[node_pos];
        int p;

        // At each character it first reports a key ending at the current node, then follows the
        // character's edge; on a miss, matching restarts at node_pos with the same character. E.g.
        // with key "ab", the query "xab" misses 'x', enters 'a' and then 'b', and the final check
        // reports "ab".
        for (int i = from; i < len; i++) {
            p = b;
            int n = base[p];
            // check[b] == b confirms that slot b (code 0) belongs to this node, and a negative
            // base there marks a leaf holding -index-1.
            if (b == check[p] && n < 0) {
                result.add(-n - 1);
            }
            p = b + (int) (keyChar[i]) + 1;
            if (p < check.length && b == check[p]) {
                b = base[p];
            } else {
                // 匹配失败时从起始节点重新匹配当前字符
                b = base[node_pos];
                p = b;
                n = base[p];
                if (b == check[p] && n < 0) {
                    result.add(-n - 1);
                }
                p = b + (int) (keyChar[i]) + 1;
                if (p < check.length && b == check[p]) {
                    b = base[p];
                }
            }
        }
        // Keys that end exactly at the last character are reported here.
        p = b;
        int n = base[p];

        if (b == check[p] && n < 0) {
            result.add(-n - 1);
        }
        return result;
    }

    /**
     * 需要注意以下两个方法
     * result保存词条的index，根据index可以改get所有数据，包括label
     * 现在是把syn部分放进去而已
     */

    public List<List<String>> findSysLabel(List<Integer> list) {
        // The four steps on each index cancel out, e.g. 5 → 6 → -6 → -5 → 5, so node_index equals
        // the input; leaves are then matched on their first key index.
        List<Integer> node_index = new ArrayList<>();
        List<List<String>> synList = new ArrayList<>();

        for (Integer integer : list) {
            int val = integer
                    + 1; // 对应 public List<Integer> search(String query, int from, int len, int node_pos)
            // 当n = base[b]不为负，增加了一个+1操作
            val = -val;
            val = val + 1; // 对应 private int insert(List<Node> siblings, ProcessDict dict)
            val = -val; // 对应 private boolean processSiblings(List<Node> siblings,ProcessDict dict, int
            // begin)
            node_index.add(val);
        }

        // Results follow siblingsAll order, not input order, and an index that matches several
        // leaves yields one entry per leaf.
        for (Node integer : this.siblingsAll) {
            if (node_index.contains(integer.left)) {
                synList.add(integer.leafStructure.getAllRecallWords());
            }
        }

        return synList;
    }

    /**
     * Matches leaves the same way as findSysLabel but returns each matched leaf's whole
     * LeafStructure instead of only its recall words.
     */
    public List<LeafStructure> findLeafStructure(List<Integer> list) {
        List<Integer> node_index = new ArrayList<>();
        List<LeafStructure> LeafStructureList = new ArrayList<>();

        for (Integer integer : list) {
            int val = integer
                    + 1; // 对应 public List<Integer> search(String query, int from, int len, int node_pos)
            // 当n = base[b]不为负，增加了一个+1操作
            val = -val;
            val = val + 1; // 对应 private int insert(List<Node> siblings, ProcessDict dict)
            val = -val; // 对应 private boolean processSiblings(List<Node> siblings,ProcessDict dict, int
            // begin)
            node_index.add(val);
        }

        for (Node integer : this.siblingsAll) {
            if (node_index.contains(integer.left)) {
                LeafStructureList.add(integer.leafStructure);
            }
        }

        return LeafStructureList;
    }
}
