package com.hihonor.searchservice.common.errorcode;

/**
 * Abilities a client can ask about through isSupportAbility.
 */
public enum ServiceAbilityCode {
    /**
     * Each constant needs its own code, since getCode is the number checked.
     */
    SEMANTIC_SEARCH_ABILITY(1);

    private final int code;

    ServiceAbilityCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
