// Stand-in for the vendor UI animation library: derives a chain spring's parameter from the
// control spring's value and the spring's distance (in links) from it.
package com.hihonor.dynamicanimation;

public interface IParamTransfer<T> {
    T transfer(T controlValue, int distance);
}
