package com.hihonor.smartsearch.search.query;

/**
 * 多模适配器工厂，主要用于用户实现来自定义加载多模，执行doc时替换掉原有的multimodal_query
 *
 */
public abstract class AdapterFactory {
    /**
     * 获取多模适配器，此方法只应负责获取，并不应该创建
     * @param index DSLIndexShard的索引，用于标识获取那个索引的适配器
     * @return 对应索引的多模适配器
     */
    public abstract MultimodalQueryAdapter getAdapter(String index);
}
