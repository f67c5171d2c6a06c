// Stand-in for trinea android-common's RemoveTypeEnterTimeFirst (the library is not available here):
// the cache eviction policy "the entry that entered first is removed first". ImageSDCardCache only
// takes it as a marker; it never evicts.
package cn.trinea.android.common.service.impl;

public class RemoveTypeEnterTimeFirst<V> {
}
