/*
 * Loads the foundation dictionary into a CharBaseDic when constructed, then answers lookups of a
 * stretch of a buffer against it through DictionaryUtils.consult.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.dictionary;

import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.dic.CharBaseDic;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.util.Constant;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.util.DictionaryUtils;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.words.Buff;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.words.Hit;
import com.hihonor.searchservice.logger.DSLog;

import java.io.IOException;

public class CjkFndtnlDictionary {
  private static final String TAG = "CjkFndtnlDictionary";

  private CharBaseDic charBaseDic;

  /**
   * Loading happens here, so the passed dictionary is filled before any consult call; a read
   * IOException is only logged and does not escape construction.
   */
  public CjkFndtnlDictionary(CharBaseDic sd) {
    this.charBaseDic = sd;
    this.read();
  }

  /**
   * A null buffer yields Constant.NOT_EXIST, which callers treat as the signal to stop extending a
   * candidate; otherwise the length characters starting at begin are looked up.
   */
  public Hit consult(Buff buff, int begin, int length) {
    if (buff == null) {
      return Constant.NOT_EXIST;
    }

    return DictionaryUtils.consult(buff.getValue(), this.charBaseDic, begin, length);
  }

  private void read() {
    try {
      this.charBaseDic.readWords("/analyzer/dics/foundation.dic", "utf-8", ".dic");
      DSLog.it(TAG, "read base dic");
    } catch (IOException e) {
      DSLog.et(TAG, "read words error " + e.getMessage());
    }
  }
}
