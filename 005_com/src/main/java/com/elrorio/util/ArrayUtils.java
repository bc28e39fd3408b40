package com.elrorio.util;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Useful array related functions.
 */
public class ArrayUtils {

    /**
     * Determines whether specified object array is not empty i.e. neither if it is <code>null</code> nor 
     * zero length.
     *
     * @param	array array to check, may be <code>null</code>.
     * @param <T> element type of the array.
     *
     * @return <code>true</code> if specified array is not empty.
     */
    public static <T> boolean isNotEmpty(T[] array) {
        return (array != null) && (array.length > 0);
    }

    
    /**
     * Determines whether specified bytes array is not empty i.e. neither if it is <code>null</code> nor 
     * zero length.
     *
     * @param	data bytes to check, may be <code>null</code>.
     * @param <T> unused type parameter.
     *
     * @return <code>true</code> if specified bytes is not empty.
     */
    public static <T> boolean isNotEmpty(byte[] data) {
        return (data != null) && (data.length > 0);
    }

    
    /**
     * Determines whether specified shorts array is not empty i.e. neither if it is <code>null</code> nor 
     * zero length.
     *
     * @param	data shorts to check, may be <code>null</code>.
     * @param <T> unused type parameter.
     *
     * @return <code>true</code> if specified shorts is not empty.
     */
    public static <T> boolean isNotEmpty(short[] data) {
        return (data != null) && (data.length > 0);
    }

    
    /**
     * Determines whether specified chars array is not empty i.e. neither if it is <code>null</code> nor 
     * zero length.
     *
     * @param	data chars to check, may be <code>null</code>.
     * @param <T> unused type parameter.
     *
     * @return <code>true</code> if specified chars is not empty.
     */
    public static <T> boolean isNotEmpty(char[] data) {
        return (data != null) && (data.length > 0);
    }

    
    /**
     * Determines whether specified ints array is not empty i.e. neither if it is <code>null</code> nor 
     * zero length.
     *
     * @param	data ints to check, may be <code>null</code>.
     * @param <T> unused type parameter.
     *
     * @return <code>true</code> if specified ints is not empty.
     */
    public static <T> boolean isNotEmpty(int[] data) {
        return (data != null) && (data.length > 0);
    }

    
    /**
     * Determines whether specified longs array is not empty i.e. neither if it is <code>null</code> nor 
     * zero length.
     *
     * @param	data longs to check, may be <code>null</code>.
     * @param <T> unused type parameter.
     *
     * @return <code>true</code> if specified longs is not empty.
     */
    public static <T> boolean isNotEmpty(long[] data) {
        return (data != null) && (data.length > 0);
    }

    
    /**
     * Reverses specified array. Returns a copy of the array with the elements swapped i.e. the first
     * element will be swapped with the last element of the array, the second element with the 
     * second last position and so on. For example, if <code>array</code> is <code>{ 1, 2, 3, 4, 5 }</code>,
     * the resultant array will be <code>{ 5, 4, 3, 2, 1 }</code>.
     *
     * @param	<T> container class for the array.
     * @param	array collection to reverse, should not be <code>null</code>.
     *
     * @return  a copy of the specified collection with the elements in reverse order.
     *
     * @throws	NullPointerException if the specified collection was <code>null</code>.
     */
    @SafeVarargs
    public static <T> T[] reverse(T... array) {
        T[] copy = array.clone();

        for (int i = 0; i < copy.length; i++) {
            copy[i] = array[array.length - i - 1];
        }

        return copy;
    }

    
    /**
     * Sorts specified array. Sorts into ascending order according to the <i>natural ordering</i> of its elements
     * The array itself is sorted in place.
     *
     * @param	<T> container class for the array.
     * @param	array collection to sort, should not be <code>null</code>.
     *
     * @return  the sorted collection with the elements in ascending order.
     *
     * @throws	NullPointerException if the specified collection was <code>null</code>.
     */
    public static <T> T[] sort(T[] array) {
        Arrays.sort(array);
        return array;
    }

    
    /**
     * Sorts specified array. Sorts according to the order induced by the specified <code>comparator</code>.
     * The array itself is sorted in place.
     *
     * @param	<T> container class for the array.
     * @param	array collection to sort, should not be <code>null</code>.
     * @param   comparator comparator to sort collection, should not be <code>null</code>.
     *
     * @return  the sorted collection.
     *
     * @throws	NullPointerException if the specified array was <code>null</code>.
     */
    public static <T> T[] sort(T[] array, Comparator<T> comparator) {
        Arrays.sort(array, comparator);
        return array;
    }

    
    /**
     * Fills specified array with specified value.
     *
     * @param 	array array to fill, should not be <code>null</code>.
     * @param   fromIndex index at which to start filling array at.
     * @param   toIndex number of elements to fill.
     * @param	value value to fill with.
     *
     * @return	specified filled array.
     *
     * @throws 	IndexOutOfBoundsException if <code>fromIndex</code> or <code>fromIndex + toIndex</code>
     * 			is out of bounds for specified array.
     */
    public static byte[] fill(byte[] array, int fromIndex, int toIndex, byte value) {
        for (int i = fromIndex; i < fromIndex + toIndex; i++) {
            array[i] = value;
        }

        return array;
    }

    
    /**
     * Fills specified array with specified value.
     *
     * @param 	array array to fill, should not be <code>null</code>.
     * @param	value value to fill with.
     *
     * @return	specified filled array.
     */
    public static byte[] fill(byte[] array, byte value) {
        return fill(array, 0, array.length, value);
    }

    
    /**
     * Determines if the specified array contains the specified object.
     * 
     * @param <T> container class.
     * @param	array array to check, should not be <code>null</code>.
     * @param	object object to look for.
     *
     * @return 	<code>true</code> if array contains <code>object</code>.
     *
     * @throws	NullPointerException if <code>array</code> is <code>null</code>.
     */
    public static <T> boolean contains(T[] array, T object) {
        for (T anArray : array) {
            if ((anArray != null) && anArray.equals(object)) {
                return true;
            }
        }

        return false;
    }

    
    /**
     * Determines if the specified array contains the specified object.
     * 
     * @param	array array to check, should not be <code>null</code>.
     * @param	object object to look for.
     *
     * @return 	<code>true</code> if array contains <code>object</code>.
     *
     * @throws	NullPointerException if <code>array</code> is <code>null</code>.
     */
    public static boolean contains(byte[] array, byte object) {
        for (byte anArray : array) {
            if (anArray == object) {
                return true;
            }
        }

        return false;
    }

    
    /**
     * Determines if the specified array contains the specified object.
     * 
     * @param	array array to check, should not be <code>null</code>.
     * @param	object object to look for.
     *
     * @return 	<code>true</code> if array contains <code>object</code>.
     *
     * @throws	NullPointerException if <code>array</code> is <code>null</code>.
     */
    public static boolean contains(short[] array, short object) {
        for (short anArray : array) {
            if (anArray == object) {
                return true;
            }
        }

        return false;
    }

    
    /**
     * Determines if the specified array contains the specified object.
     * 
     * @param	array array to check, should not be <code>null</code>.
     * @param	object object to look for.
     *
     * @return 	<code>true</code> if array contains <code>object</code>.
     *
     * @throws	NullPointerException if <code>array</code> is <code>null</code>.
     */
    public static boolean contains(int[] array, int object) {
        for (int anArray : array) {
            if (anArray == object) {
                return true;
            }
        }

        return false;
    }

    
    /**
     * Determines if the specified array contains the specified object.
     * 
     * @param	array array to check, should not be <code>null</code>.
     * @param	object object to look for.
     *
     * @return 	<code>true</code> if array contains <code>object</code>.
     *
     * @throws	NullPointerException if <code>array</code> is <code>null</code>.
     */
    public static boolean contains(long[] array, long object) {
        for (long anArray : array) {
            if (anArray == object) {
                return true;
            }
        }

        return false;
    }

    
    /**
     * Copies specified array to target array.
     *
     * @param 	<T> source array container class.
     * @param 	<V> target array container class.
     * @param 	src source array to copy from.
     * @param   srcPos offset on source array to start copying at.
     * @param 	dst destination array to copy elements to
     * @param	dstPos offset on destination array to start copying to.
     * @param   length number of elements to copy.
     *
     * @return	destination array.
     */
    public static <T, V> V[] copy(T[] src, int srcPos, V[] dst, int dstPos, int length) {
        System.arraycopy(src, srcPos, dst, dstPos, length);
        return dst;
    }

    
    /**
     * Copies specified array to target array.
     *
     * @param 	<T> source array container class.
     * @param 	<V> target array container class.
     * @param 	src source array to copy from.
     * @param   srcPos offset on source array to start copying at.
     * @param	dst destination array to copy elements to.
     *
     * @return	destination array.
     */
    public static <T, V> V[] copy(T[] src, int srcPos, V[] dst) {
        return copy(src, srcPos, dst, 0, dst.length);
    }

    
    /**
     * Copies specified array to target array.
     *
     * @param 	<T> source array container class.
     * @param 	<V> target array container class.
     * @param 	src source array to copy from.
     * @param	dst destination array to copy elements to.
     *
     * @return	destination array.
     */
    public static <T, V> V[] copy(T[] src, V[] dst) {
        return copy(src, 0, dst);
    }

    
    /**
     * Copies specified array to target array.
     *
     * @param 	src source array to copy from.
     * @param   srcPos offset on source array to start copying at.
     * @param 	dst destination array to copy elements to
     * @param	dstPos offset on destination array to start copying to.
     * @param   length number of elements to copy.
     *
     * @return	destination array.
     */
    public static byte[] copy(byte[] src, int srcPos, byte[] dst, int dstPos, int length) {
        System.arraycopy(src, srcPos, dst, dstPos, length);
        return dst;
    }

    
    /**
     * Copies specified array to target array.
     *
     * @param 	src source array to copy from.
     * @param   srcStartOffset offset on source array to start copying at.
     * @param	dst destination array to copy elements to.
     *
     * @return	destination array.
     */
    public static byte[] copy(byte[] src, int srcStartOffset, byte[] dst) {
        return copy(src, srcStartOffset, dst, 0, dst.length);
    }

    
    /**
     * Copies specified array to target array.
     *
     * @param 	src source array to copy from.
     * @param	dst destination array to copy elements to.
     *
     * @return	destination array.
     */
    public static byte[] copy(byte[] src, byte[] dst) {
        return copy(src, 0, dst);
    }
        
    /**
     * Returns a new array with a range of the elements of specified array.
     *
     * @param   data source data to copy.
     * @param   fromIndex start index within <code>data</code> to copy from (inclusive).
     * @param   toIndex stop index within <code>data</code> to stop at (exclusive).
     *
     * @return  a new array with a copy of the specified range of elements.
     *
     * @throws	IndexOutOfBoundsException if <code>fromIndex</code> or <code>toIndex</code> is out of bounds for
     *			<code>data</code>, or <code>fromIndex>toIndex</code>.
     */
    public static byte[] copyRange(byte[] data, int fromIndex, int toIndex) {
        return copy(data, fromIndex, new byte[toIndex - fromIndex], 0, toIndex - fromIndex);
    }

    
    /**
     * Returns a new array with a range of the elements of specified array.
     *
     * @param   data source data to copy.
     * @param   fromIndex start index within <code>data</code> to copy from (inclusive).
     *
     * @return  a new array with a copy of the specified range of elements.
     *
     * @throws	IndexOutOfBoundsException if <code>fromIndex</code> is out of bounds for
     *			<code>data</code>.
     */
    public static byte[] copyFrom(byte[] data, int fromIndex) {
        return subArray(data, fromIndex, data.length);
    }

    
    /**
     * Concatenates specified arrays.
     *
     * @param	arrays source data to concatenate.
     *
     * @return  new array with concatenated contents of <code>arrays</code> passed in.
     */
    public static byte[] concat(byte[]... arrays) {
        int combinedLength = 0;

        for (byte[] array : arrays) {
            combinedLength += array.length;
        }

        byte[] merged = new byte[combinedLength];

        int pos = 0;

        for (byte[] array : arrays) {
            System.arraycopy(array, 0, merged, pos, array.length);
            pos += array.length;
        }

        return merged;
    }

    
    /**
     * Appends specified value to end of array. 
     *
     * @param   array array to append to.
     * @param   b value to append.
     *
     * @return  array containing value appended to end.
     */
    public static byte[] append(byte[] array, byte b) {
        byte[] result = new byte[array.length + 1];
        System.arraycopy(array, 0, result, 0, array.length);
        result[array.length] = b;

        return result;
    }

    
    /**
     * Determines if array starts with specified prefix.
     *
     * @param	array array to search.
     * @param   prefix possible prefix.
     *
     * @return  <code>true</code> if the array begins with the specified prefix; <code>false</code> otherwise.
     */
    public static boolean startsWith(byte[] array, byte[] prefix) {
        return startsWithAt(array, prefix, 0);
    }

    
    /**
     * Determines if array starts with specified prefix.
     *
     * @param	data data to search within.
     * @param   prefix possible prefix.
     * @param   offset start index within <code>data</code> to begin test at.
     *
     * @return  <code>true</code> if <code>data</code> begins with the specified prefix at start
     *			<code>offset</code>; <code>false</code> otherwise.
     */
    public static boolean startsWithAt(byte[] data, byte[] prefix, int offset) {
        if ((offset < 0) || (offset > data.length - prefix.length)) {
            return false; // offset was not within the bounds of the array parameter, so return early
        } else {
            for (int j = 0, k = offset, length = prefix.length; --length >= 0;) {
                for (; data[k++] != prefix[j++];) { // when this exits, data[k-1] == prefix[j-1]
                    return false;
                }
            }

            return true; // all characters in the prefix matched so return true
        }
    }

    
    /**
     * Determines if array ends with specified suffix.
     *
     * @param	array array to search.
     * @param   suffix possible suffix.
     *
     * @return  <code>true</code> if the array ends with the specified suffix; <code>false</code> otherwise.
     */
    public static boolean endsWith(byte[] array, byte[] suffix) {
        return endsWithAt(array, suffix, array.length);
    }

    
    /**
     * Determines if array ends with specified suffix.
     *
     * @param	data data to search within.
     * @param   suffix possible suffix.
     * @param   endFromOffset end offset within <code>data</code> to end at.
     *
     * @return  <code>true</code> if <code>data</code> ends with the specified suffix at stop 
     *			<code>offset</code>; <code>false</code> otherwise.
     */
    public static boolean endsWithAt(byte[] data, byte[] suffix, int endFromOffset) {
        return startsWithAt(data, suffix, endFromOffset - suffix.length);
    }
    
    
    /**
     * Returns the index of the specified byte value.
     *
     * @param	data data to search within.
     * @param   b value to find.
     *
     * @return  index within <code>data</code> of first occurrence of byte or <code>-1</code> if 
     *			specified character was not found.
     */
    public static int indexOf(byte[] data, byte b) {
        return indexOf(data, b, 0);
    }

    
    /**
     * Returns the index of the specified byte value.
     *
     * @param	data data to search within.
     * @param   b value to find.
     * @param   fromOffset offset within <code>data</code> to start search at.
     *
     * @return  index within <code>data</code> of first occurrence of byte or <code>-1</code> if 
     *			specified character was not found.
     */
    public static int indexOf(byte[] data, byte b, int fromOffset) {
        return indexOf(data, b, fromOffset, data.length);
    }

    
    /**
     * Returns index of specified byte value.
     *
     * @param	data data to search within.
     * @param   b value to find.
     * @param   fromOffset start offset within <code>data</code> to start search at.
     * @param   endOffset end offset within <code>data</code> to end search at.
     *
     * @return  index within <code>data</code> of first occurrence of byte or <code>-1</code> if specified
     * character was not found.
     */
    public static int indexOf(byte[] data, byte b, int fromOffset, int endOffset) {
        for (int i = fromOffset; i < endOffset; i++) {
            if (b == data[i]) {
                return i;
            }
        }

        return -1;
    }

    
    /**
     * Returns index of specified sequence.
     *
     * @param	data data to search within.
     * @param   sequence sequence to find.
     *
     * @return  index within <code>data</code> of first occurrence of sequence or <code>-1</code> if 
     *			specified sequence was not found.
     */
    public static int indexOf(byte[] data, byte[] sequence) {
        return indexOf(data, sequence, 0);
    }

    
    /**
     * Returns index of specified sequence.
     *
     * @param	data data to search within.
     * @param   sequence sequence to find.
     * @param   fromOffset offset within <code>data</code> to start search at.
     *
     * @return  index within <code>data</code> of first occurrence of sequence or <code>-1</code> if 
     *			specified sequence was not found.
     */
    public static int indexOf(byte[] data, byte[] sequence, int fromOffset) {
        return indexOf(data, sequence, fromOffset, data.length);
    }

    
    /**
     * Returns index of specified sequence.
     *
     * @param	data data to search within.
     * @param   sequence sequence to find.
     * @param   fromOffset start offset within <code>data</code> to start search at.
     * @param   endOffset end offset within <code>data</code> to end search at.
     *
     * @return  index within <code>data</code> of first occurrence of sequence or <code>-1</code> if 
     *			specified sequence was not found.
     */
    public static int indexOf(byte[] data, byte[] sequence, int fromOffset, int endOffset) {
        for (int i = fromOffset; i < endOffset; i++) {
            if (data[i] == sequence[0]) {
                int j = 1;
                int k = i + 1;

                while ((j < sequence.length) && (k < endOffset) && (data[k] == sequence[j])) {
                    j++;
                    k++;
                }

                if (j == sequence.length) {
                    return i;
                }
            }
        }

        return -1;
    }

    
    /**
     * Returns the index of the last occurrence of specified value.
     *
     * @param	data data to search within.
     * @param   b value to find.
     *
     * @return  index within <code>data</code> of last occurrence of byte or <code>-1</code> if 
     *			specified byte was not found.
     */
    public static int lastIndexOf(byte[] data, byte b) {
        return lastIndexOf(data, b, 0);
    }

    
    /**
     * Returns the index of the last occurrence of specified value.
     *
     * @param	data data to search within.
     * @param   b value to find.
     * @param   toIndex lowest offset within <code>data</code> to search at.
     *
     * @return  index within <code>data</code> of last occurrence of byte or <code>-1</code> if 
     *			specified byte was not found.
     */
    public static int lastIndexOf(byte[] data, byte b, int toIndex) {
        for (int i = data.length - 1; i >= toIndex; i--) {
            if (b == data[i]) {
                return i;
            }
        }

        return -1;
    }

    
    /**
     * Returns a subpart of specified array.
     *
     * @param	array data to get subpart of.
     * @param   fromIndex start index within <code>data</code> to copy from (inclusive).
     * @param   toIndex stop index within <code>data</code> to stop at (exclusive).
     *
     * @return  subarray of <code>data</code>.
     */
    public static byte[] subArray(byte[] array, int fromIndex, int toIndex) {
        byte[] result = new byte[toIndex - fromIndex];
        System.arraycopy(array, fromIndex, result, 0, result.length);

        return result;
    }

    
    /**
     * Splits data into chunks.
     *
     * @param	data data to split.
     * @param   delimiter delimiter to split on.
     *
     * @return  split array of <code>data</code>.
     */
    public static byte[][] split(byte[] data, byte[] delimiter) {
        List<byte[]> result = new LinkedList<>();

        int offset = 0;

        while (offset < data.length) {
            int delimiterPos = indexOf(data, delimiter, offset);

            if (delimiterPos != -1) {
                result.add(subArray(data, offset, delimiterPos));
                offset = delimiterPos + delimiter.length;
            } else {
                break;
            }
        }

        if (offset < data.length) {
            result.add(copyFrom(data, offset));
        }

        return result.toArray(new byte[result.size()][]);
    }

    
    /**
     * Compares specified subsection of arrays.
     *
     * @param	data data to examine.
     * @param   prefix prefix data to look for.
     * @param   count number of bytes to check.
     *
     * @return  <code>true</code> if and only if <code>count</code> bytes are starting at index 
     *			<code>0</code> within <code>data</code> and index <code>0 </code> within 
     *			<code>prefix</code> are the same.
     */
    public static boolean matchesPrefix(byte[] data, byte[] prefix, int count) {
        if (data.length >= count && prefix.length >= count) {
            for (int i = 0; i < count; i++) {
                if (data[i] != prefix[i]) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    
    /**
     * Compares specified subsection of arrays. Two regions of bytes are considered equal if and only if
     * the set of bytes from <code>thisData[thisOffset]</code> to
     * <code>thisData[thisOffset + len - 1]</code> are identical to the set of bytes from
     * <code>otherData[otherOffset]</code> to <code>otherData[otherOffset + len - 1]</code>; that is,
     * for every <code>k</code> from <code>0</code> to <code>len - 1</code>:
     * <pre>
     * thisData[thisOffset + k] == otherData[otherOffset + k]
     * </pre>
     *
     * @param	thisData data to examine.
     * @param   thisOffset offset within <code>thisData</code> to begin at.
     * @param   otherData data to compare <code>thisData</code> with.
     * @param   otherOffset offset within <code>otherData</code> to being at.
     *
     * @param   len number of bytes to check.
     * @return  <code>true</code> if the set of bytes from within <code>thisData</code> at index
     * <code>thisOffset</code> is equal to the set of equal
     *          length bytes within <code>otherData</code> at index <code>otherOffset</code>.
     */
    public static boolean regionMatches(byte[] thisData, int thisOffset, byte[] otherData, int otherOffset, int len) {
        if ((thisOffset < thisData.length && thisData.length - thisOffset >= len)
                && (otherOffset < otherData.length && otherData.length - otherOffset >= len)) {
            for (int i = 0; i < len; i++) {
                if (thisData[i + thisOffset] != otherData[i + otherOffset]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private static final String[] texts;

    static {
        String[] decoded = new String[6];
        int count = 0;

        // first block of length-prefixed encoded chunks
        String blob = "";
        int blobLength = "".length();
        char chunkLength = '\u0004';
        int pos = -1;
        while (true) {
            pos++;
            decoded[count++] = decode(blob.substring(pos, Math.min(pos + chunkLength, blob.length())), 60);
            if ((pos += chunkLength) >= blobLength) {
                break;
            }
            chunkLength = blob.charAt(pos);
        }

        // second block of length-prefixed encoded chunks
        blob = "";
        blobLength = "".length();
        chunkLength = '\u0002';
        pos = -1;
        while (true) {
            pos++;
            decoded[count++] = decode(blob.substring(pos, Math.min(pos + chunkLength, blob.length())), 57);
            if ((pos += chunkLength) >= blobLength) {
                break;
            }
            chunkLength = blob.charAt(pos);
        }

        texts = decoded;
    }

    private static String decode(String chunk, int seed) {
        char[] chars = chunk.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 37;
                    break;
                case 4:
                    key = 54;
                    break;
                case 5:
                    key = 73;
                    break;
                default:
                    key = 53;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (seed ^ key));
        }

        return new String(chars).intern();
    }

    
    /**
     * Returns a string of the specified elements joined by a separator and enclosed in brackets.
     *
     * @param   data array to generate string from.
     *
     * @return  string of separated elements, or a fixed text if {@code data} is {@code null}
     * or empty. 
     */
    public static String toArrayString(Object[] data) {
        if (data == null) {
            return texts[5];
        } else if (data.length == 0) {
            return texts[2];
        }

        StringBuilder buffer = new StringBuilder();
        buffer.append('[');

        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                buffer.append(texts[4]);
            }

            buffer.append(String.valueOf(data[i]));
        }

        buffer.append(']');

        return buffer.toString();
    }

    
    /**
     * Returns the contents of <code>data</code> as a string of hex-formatted bytes.
     *
     * @param   data data to convert to hex string, may be <code>null</code>.
     * @param   length maximum number of bytes to process.
     *
     * @return  a string of hex-formatted bytes or a fixed text if <code>data</code>
     * is <code>null</code> or <code>length</code> is <code>0</code>.
     */
    public static String toHexString(byte[] data, int length) {
        if (data == null) {
            return texts[0];
        } else if (length == 0) {
            return texts[3];
        }
        
        StringBuilder buffer = new StringBuilder();
        buffer.append('[');

        int count = Math.min(data.length, length);

        for (int i = 0; i < count; i++) {
            if (i > 0) {
                buffer.append(texts[1]);
            }

            if (data[i] < 16) {
                buffer.append('0');
            }

            buffer.append(Integer.toHexString(data[i]));
        }

        buffer.append(']');

        return buffer.toString();
    }

    
    /**
     * Returns the contents of <code>data</code> as a string of hex-formatted bytes.
     *
     * @param   data data to convert to hex string, may be <code>null</code>.
     *
     * @return  a string of hex-formatted bytes or a fixed text if <code>data</code>
     * is <code>null</code> or empty.
     */
    public static String toHexString(byte[] data) {
        return toHexString(data, (data == null) ? 0 : data.length);
    }

    
    /**
     * Returns the contents of <code>data</code> as a string of hex-formatted values.
     *
     * @param   data data to convert to hex string, may be <code>null</code>.
     *
     * @return  a string of hex-formatted values.
     */
    public static String toHexString(long[] data) {
        if (data == null) {
            return texts[0];
        } else if (data.length == 0) {
            return texts[3];
        }

        StringBuilder strbld = new StringBuilder();
        strbld.append('[');

        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                strbld.append(texts[1]);
            }

            if (data[i] < 16) {
                strbld.append('0');
            }

            strbld.append(Long.toHexString(data[i]));
        }

        strbld.append(']');

        return strbld.toString();
    }

    
    /**
     * Returns the contents of <code>data</code> as a string of hex-formatted values.
     *
     * @param   data data to convert to hex string, may be <code>null</code>.
     *
     * @return  a string of hex-formatted values.
     */
    public static String toHexString(int[] data) {
        if (data == null) {
            return texts[0];
        } else if (data.length == 0) {
            return texts[3];
        }

        StringBuilder strbld = new StringBuilder();
        strbld.append('[');

        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                strbld.append(texts[1]);
            }

            if (data[i] < 16) {
                strbld.append('0');
            }

            strbld.append(Integer.toHexString(data[i]));
        }

        strbld.append(']');

        return strbld.toString();
    }


// Privates ////////////////////////////////////////////////////////////////

    
    private ArrayUtils() {
    }

}
