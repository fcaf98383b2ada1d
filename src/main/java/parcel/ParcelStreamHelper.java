package parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

/**
 * Each field is written as [size int][field id int][payload], where size counts from the size int
 * to the end of the payload.
 */
public class ParcelStreamHelper extends ParcelHelper
{
	public final int endPosition;
	public final String prefix;
	public final Parcel parcel;
	public final int startOffset;
	public final SparseIntArray positions = new SparseIntArray();
	public int pendingField = -1;
	public int readPosition = 0;

	@Override
	public boolean seekToField(int field)
	{
		int dataPosition = -1;
		int startPosition = readPosition;

		// Walks records forward from readPosition only, so fields must be read in the order they
		// were written; a skipped-past id is not found again. A failed search rewinds to where it
		// began, so an absent field leaves the later ones readable.
		while (readPosition < endPosition)
		{
			parcel.setDataPosition(readPosition);
			int size = parcel.readInt();
			int id = parcel.readInt();
			// A size of zero never advances readPosition, so a corrupt record would loop here
			// forever.
			readPosition += size;

			if (id == field)
			{
				dataPosition = parcel.dataPosition();
				break;
			}
		}

		if (dataPosition == -1)
		{
			readPosition = startPosition;
			return false;
		}

		else
		{
			parcel.setDataPosition(dataPosition);
			return true;
		}
	}

	@Override
	public void startField(int field)
	{
		// Closes the previous field before a new header is written, because its size is only known
		// once the next one starts.
		finishSize();
		pendingField = field;
		int pos = parcel.dataPosition();
		positions.put(field, pos);
		// Placeholder size, overwritten by finishSize once the payload is written.
		parcel.writeInt(0);
		parcel.writeInt(field);
	}

	public ParcelStreamHelper(Parcel parcel, int offset, int end, String prefix)
	{
		this.parcel = parcel;
		startOffset = offset;
		endPosition = end;
		readPosition = offset;
		this.prefix = prefix;
	}

	@Override
	public void finishSize()
	{
		// pendingField stays set after patching, so calling this again rewrites the same size with
		// the current position.
		if (pendingField >= 0)
		{
			int startPos = positions.get(pendingField);
			int pos = parcel.dataPosition();
			parcel.setDataPosition(startPos);
			// E.g. header at 40 and position now 60 gives size 20: 8 header bytes plus a 12-byte
			// payload.
			int size = pos - startPos;
			parcel.writeInt(size);
			parcel.setDataPosition(pos);
		}
	}
}
